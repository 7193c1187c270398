/*
 * Single-method supplier that returns an untyped Object from get.
 */
package unnamed;

public interface Provider {
    Object get();
}
