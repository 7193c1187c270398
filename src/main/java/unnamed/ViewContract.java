package unnamed;

/**
 * Marker type for views; it declares nothing.
 */
public interface ViewContract {
}
