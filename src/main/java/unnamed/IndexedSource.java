package unnamed;

/**
 * Marker for types that expose an indexed source; it declares nothing.
 */
public interface IndexedSource {
}
