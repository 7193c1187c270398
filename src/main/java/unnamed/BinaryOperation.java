/*
 * Contract for combining two untyped operands into one untyped result.
 */
package unnamed;

public interface BinaryOperation {
    Object apply(Object first, Object second);
}
