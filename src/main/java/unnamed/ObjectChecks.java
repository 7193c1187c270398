package unnamed;

/**
 * Argument checks.
 */
public final class ObjectChecks {
    private ObjectChecks() {
    }

    /** Returns object, or throws NullPointerException with the message when it is null. */
    public static <T> T requireNonNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }
}
