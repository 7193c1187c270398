package unnamed;

/**
 * Base of the sequence helper classes; it declares nothing of its own.
 */
public abstract class SequenceBuilderBase {
}
