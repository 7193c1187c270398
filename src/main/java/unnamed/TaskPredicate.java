package unnamed;

/**
 * Marker type for task filters; it declares nothing.
 */
public interface TaskPredicate {
}
