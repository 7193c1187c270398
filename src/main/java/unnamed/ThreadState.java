/*
 * Collects, for one coroutine context, the thread-local values that context elements replaced,
 * then hands each value back to its element. append fills the two arrays in step, up to n entries.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.ThreadContextElement;

/**
 * The thread-local values that a coroutine's context elements replaced, kept to restore them in
 * reverse order.
 */
public final class ThreadState {
    public final CoroutineContext context;
    private final Object[] values;
    private final ThreadContextElement[] elements;
    private int count;

    public ThreadState(CoroutineContext context, int n) {
        this.context = context;
        this.values = new Object[n];
        this.elements = new ThreadContextElement[n];
    }

    public void append(ThreadContextElement element, Object value) {
        values[count] = value;
        elements[count++] = element;
    }

    public void restore(CoroutineContext context) {
        // Walks back from the last slot, so elements are restored in the reverse order of
        // appending.
        for (int i = elements.length - 1; i >= 0; i--) {
            elements[i].restoreThreadContext(context, values[i]);
        }
    }
}
