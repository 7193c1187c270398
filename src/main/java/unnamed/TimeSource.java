package unnamed;

/**
 * A wall clock.
 */
public interface TimeSource {
    long currentTimeMillis();
}
