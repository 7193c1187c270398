package unnamed;

/**
 * A provider whose value is made on first use.
 */
public interface LazyProvider extends Provider {
}
