package unnamed;

/**
 * Creates instances of one class.
 */
public interface Instantiator {
    Object newInstance();
}
