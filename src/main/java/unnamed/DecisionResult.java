package unnamed;

/**
 * The result handed to a ResultCallback; it holds nothing of its own.
 */
public class DecisionResult {
}
