package unnamed;

/**
 * Marker for types that work with token ids (the ids are plain ints in the code); it declares
 * nothing.
 */
public interface ExprVisitor {
}
