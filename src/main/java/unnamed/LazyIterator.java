/*
 * Defers calling iterable.iterator() until the first hasNext, next or remove, then forwards every
 * call to that single iterator; the null check keeps it from being recreated.
 */
package unnamed;

import java.util.Iterator;

public class LazyIterator implements Iterator {
	public final Iterable iterable;
	public Iterator iterator;

	public LazyIterator(Iterable iterable) {
		this.iterable = iterable;
	}

	public final void initIterator() {
		if (iterator != null) {
			return;
		}

		iterator = iterable.iterator();
	}

	@Override
	public boolean hasNext() {
		initIterator();
		return iterator.hasNext();
	}

	@Override
	public Object next() {
		initIterator();
		return iterator.next();
	}

	@Override
	public void remove() {
		initIterator();
		iterator.remove();
	}

}
