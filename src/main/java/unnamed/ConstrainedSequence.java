package unnamed;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A sequence that can be iterated only once; a second iteration throws IllegalStateException.
 */
public final class ConstrainedSequence implements ItemIterable {
    private final AtomicReference<ItemIterable> sequence;

    public ConstrainedSequence(ItemIterable sequence) {
        this.sequence = new AtomicReference<>(sequence);
    }

    @Override
    public Iterator iterator() {
        ItemIterable source = sequence.getAndSet(null);
        if (source == null) {
            throw new IllegalStateException("This sequence can be consumed only once.");
        }
        return source.iterator();
    }
}
