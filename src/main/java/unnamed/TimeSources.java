package unnamed;

/**
 * The clocks that an ExpiryChecker can read.
 */
public final class TimeSources {
    private static final TimeSource SYSTEM = System::currentTimeMillis;

    private TimeSources() {
    }

    /** The system's wall clock. */
    public static TimeSource system() {
        return SYSTEM;
    }
}
