package unnamed;

/**
 * Each marker is one shared static instance, so callers can compare against it by identity.
 */
public abstract class SentinelValues {

    /** Sentinel value indicating a missing value. */
    public static final Symbol NULL_MARKER = new Symbol("NULL");

    /** Sentinel value indicating an uninitialized value. */
    public static final Symbol UNINITIALIZED_MARKER = new Symbol("UNINITIALIZED");

    /** Sentinel value marking completion. */
    public static final Symbol DONE_MARKER = new Symbol("DONE");
}
