package unnamed;

/**
 * A source of monotonic time in nanoseconds.
 */
public abstract class BaseTimeSource {
    public abstract long getNanoTime();
}
