package unnamed;

/**
 * Marker for collections whose size is computed; it declares nothing.
 */
public interface Sized {
}
