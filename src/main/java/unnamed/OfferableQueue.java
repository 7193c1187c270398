package unnamed;

/**
 * A queue that accepts elements.
 */
public interface OfferableQueue {
    boolean offer(Object obj);
}
