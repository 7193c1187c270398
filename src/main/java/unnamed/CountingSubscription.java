/*
 * An abstract QueueSubscription that is also an AtomicInteger; its final offer always throws
 * UnsupportedOperationException, so items never enter through it.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class CountingSubscription extends AtomicInteger implements QueueSubscription {

    private static final long serialVersionUID = -1001730202384742097L;

    @Override
    public final boolean offer(Object item) {
        throw new UnsupportedOperationException("Should not be called");
    }

}
