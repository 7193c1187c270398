package unnamed;

/**
 * The connection that a DataSession hands out; it declares nothing of its own.
 */
public interface Connector {
}
