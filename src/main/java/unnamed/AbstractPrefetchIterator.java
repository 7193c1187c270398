package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator that fetches each element ahead: computeNext sets nextAvailable and nextElement,
 * and is first called while initialized is still false.
 */
public abstract class AbstractPrefetchIterator<T> implements Iterator<T> {
    public boolean initialized;
    public boolean nextAvailable;
    public T nextElement;

    public abstract void computeNext();

    @Override
    public boolean hasNext() {
        if (!initialized) {
            computeNext();
            initialized = true;
        }
        return nextAvailable;
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        T element = nextElement;
        computeNext();
        return element;
    }
}
