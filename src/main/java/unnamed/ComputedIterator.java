/*
 * Iterator base where subclasses supply hasNext and computeNext; next checks hasNext first, so
 * computeNext runs only when an element exists.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class ComputedIterator implements Iterator {
    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return computeNext();
    }

    public abstract Object computeNext();

    @Override
    public void remove() {
        throw new UnsupportedOperationException("remove not supported");
    }
}
