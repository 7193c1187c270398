/*
 * Base for queues that refuse insertion: offer always throws UnsupportedOperationException, and it
 * is final, so subclasses cannot override it.
 */
package unnamed;

public abstract class NoOfferQueue implements OfferableQueue {
    @Override
    public final boolean offer(Object obj) {
        throw new UnsupportedOperationException("Should not be called");
    }
}
