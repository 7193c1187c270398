package unnamed;

/**
 * Marker for values that can no longer change; it declares nothing.
 */
public interface ImmutableValue {
}
