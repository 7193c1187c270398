/*
 * Single-method contract that turns an ObjectContainer into an untyped result.
 */
package unnamed;

public interface Transformer {

    Object transform(ObjectContainer value);
}
