package unnamed;

/**
 * Interface for a simple condition.
 */
public interface ObjectPredicate {

    /**
     * Returns true when input meets the condition.
     */
    boolean test(Object input);
}
