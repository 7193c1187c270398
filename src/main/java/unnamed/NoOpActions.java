/*
 * Provides a static method that takes nothing and does nothing.
 */
package unnamed;

public abstract class NoOpActions {
  @SuppressWarnings("unused")
  public static void doNothing() {}
}
