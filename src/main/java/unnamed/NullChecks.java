package unnamed;

/**
 * Null checks.
 */
public final class NullChecks {
    private NullChecks() {
    }

    /** Returns value, or throws NullPointerException when it is null. */
    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }
}
