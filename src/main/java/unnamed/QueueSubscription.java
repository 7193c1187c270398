package unnamed;

/**
 * A subscription that is also a queue its items can be offered to.
 */
public interface QueueSubscription {
    boolean offer(Object item);
}
