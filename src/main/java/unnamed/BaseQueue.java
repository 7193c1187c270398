package unnamed;

/**
 * A queue that hands out its elements one at a time.
 */
public interface BaseQueue {
    Object poll();
}
