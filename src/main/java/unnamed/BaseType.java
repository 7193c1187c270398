package unnamed;

/**
 * Base of the type descriptions; it declares nothing of its own.
 */
public abstract class BaseType {
}
