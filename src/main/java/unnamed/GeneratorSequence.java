package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * A sequence of a first value and each value the next function makes from the one before,
 * ending at the first null.
 */
public final class GeneratorSequence implements ItemIterable {
    private final Function0 firstValue;
    private final Function1 nextValue;

    public GeneratorSequence(Function0 firstValue, Function1 nextValue) {
        this.firstValue = firstValue;
        this.nextValue = nextValue;
    }

    @Override
    public Iterator iterator() {
        return new Iterator() {
            private Object next;
            // -2: not started, -1: next value not made yet, 0: done, 1: next value ready
            private int state = -2;

            private void advance() {
                next = state == -2 ? firstValue.invoke() : nextValue.invoke(next);
                state = next == null ? 0 : 1;
            }

            @Override
            public boolean hasNext() {
                if (state < 0) {
                    advance();
                }
                return state == 1;
            }

            @Override
            public Object next() {
                if (state < 0) {
                    advance();
                }
                if (state == 0) {
                    throw new NoSuchElementException();
                }
                Object result = next;
                state = -1;
                return result;
            }
        };
    }
}
