package unnamed;

/**
 * Performs no action
 */
public abstract class NoOpHelper {

    /**
     * Has an empty body, so calling it has no effect.
     */
    public static void doNothing() {
    }
}
