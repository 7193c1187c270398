package unnamed;

public abstract class TimestampHolder {
    /**
     * Public and mutable; it reads 0 until something assigns it.
     */
    public long timestamp;
}
