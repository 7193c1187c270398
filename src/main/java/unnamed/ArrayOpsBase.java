package unnamed;

/**
 * Base of the array helper classes; it declares nothing of its own.
 */
public abstract class ArrayOpsBase {
}
