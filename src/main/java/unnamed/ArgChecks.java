package unnamed;

/**
 * Argument checks.
 */
public final class ArgChecks {
    private ArgChecks() {
    }

    /** Returns value, or throws NullPointerException with the message when it is null. */
    public static Object checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
