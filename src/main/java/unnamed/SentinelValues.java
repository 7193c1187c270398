package unnamed;

/**
 * Each marker is one shared static instance, so callers can compare against it by identity.
 */
public abstract class SentinelValues {

    /** Sentinel value indicating a missing value. */
    public static final Tag2 NULL_MARKER = new Tag2("NULL");

    /** Sentinel value indicating an uninitialized value. */
    public static final Tag2 UNINITIALIZED_MARKER = new Tag2("UNINITIALIZED");

    /** Sentinel value marking completion. */
    public static final Tag2 DONE_MARKER = new Tag2("DONE");
}
