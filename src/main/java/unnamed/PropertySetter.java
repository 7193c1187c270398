package unnamed;

/**
 * Marker for the setter of a property; it declares nothing.
 */
public interface PropertySetter {
}
