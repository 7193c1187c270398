package unnamed;

/**
 * A one-argument function.
 */
public interface Lifecycle2 {
    Object invoke(Object argument);
}
