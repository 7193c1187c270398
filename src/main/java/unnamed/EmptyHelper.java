package unnamed;

/**
 * Abstract holder for a static no-op method, so it is never instantiated directly.
 */
public abstract class EmptyHelper {
  /** Intentionally does nothing. */
  public static void nothing() {
  }
}
