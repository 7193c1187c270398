package unnamed;

/**
 * Holds a value read from a table entry.
 */
public abstract class TimestampHolder {
    public long timestamp;
}
