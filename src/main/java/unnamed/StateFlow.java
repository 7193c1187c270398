package unnamed;

/**
 * Marker for flows that hold a current value; it declares nothing of its own.
 */
public interface StateFlow {
}
