/*
 * Read-only List that forwards every call to an unmodifiable view of the given list. Queries such
 * as get, size, indexOf and iteration behave as on the original, and equality and hashing follow
 * list rules. It declares RandomAccess whatever the wrapped list is. Each mutating call reaches
 * the unmodifiable view and throws UnsupportedOperationException.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public final class ListWrapper implements List, RandomAccess {
    public final List delegate;

    public ListWrapper(List delegate) {
        // The view does not copy, so changes made directly to the wrapped list later show through
        // this wrapper.
        this.delegate = Collections.unmodifiableList(delegate);
    }

    /**
     * Same as the constructor; the list is wrapped, not copied.
     */
    public static ListWrapper wrap(List delegate) {
        return new ListWrapper(delegate);
    }

    public static ListWrapper of(Object... objs) {
        // Arrays.asList is backed by objs, so writing to that array after the call changes what
        // this list returns.
        return new ListWrapper(Arrays.asList(objs));
    }

    @Override
    public boolean add(Object e) {
        // Throws UnsupportedOperationException because delegate is unmodifiable; the same holds
        // for every add, remove, set, clear and retain call below.
        return this.delegate.add(e);
    }

    @Override
    public boolean addAll(Collection c) {
        return this.delegate.addAll(c);
    }

    @Override
    public void clear() {
        this.delegate.clear();
    }

    @Override
    public boolean contains(Object o) {
        return this.delegate.contains(o);
    }

    @Override
    public boolean containsAll(Collection c) {
        return this.delegate.containsAll(c);
    }

    @Override
    public boolean equals(Object o) {
        // Delegates to List.equals, so any list with the same elements in the same order, such as
        // an ArrayList, is equal to this wrapper.
        return this.delegate.equals(o);
    }

    @Override
    public Object get(int index) {
        return this.delegate.get(index);
    }

    @Override
    public int hashCode() {
        return this.delegate.hashCode();
    }

    @Override
    public int indexOf(Object o) {
        return this.delegate.indexOf(o);
    }

    @Override
    public boolean isEmpty() {
        return this.delegate.isEmpty();
    }

    @Override
    public Iterator iterator() {
        return this.delegate.iterator();
    }

    @Override
    public int lastIndexOf(Object o) {
        return this.delegate.lastIndexOf(o);
    }

    @Override
    public boolean remove(Object o) {
        return this.delegate.remove(o);
    }

    @Override
    public boolean removeAll(Collection c) {
        return this.delegate.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection c) {
        return this.delegate.retainAll(c);
    }

    @Override
    public Object set(int index, Object element) {
        return this.delegate.set(index, element);
    }

    @Override
    public int size() {
        return this.delegate.size();
    }

    @Override
    public List subList(int fromIndex, int toIndex) {
        // The returned sublist and iterators come from the unmodifiable view, so they refuse
        // changes too.
        return this.delegate.subList(fromIndex, toIndex);
    }

    @Override
    public Object[] toArray() {
        return this.delegate.toArray();
    }

    @Override
    public void add(int index, Object element) {
        this.delegate.add(index, element);
    }

    @Override
    public boolean addAll(int index, Collection c) {
        return this.delegate.addAll(index, c);
    }

    @Override
    public ListIterator listIterator() {
        return this.delegate.listIterator();
    }

    @Override
    public Object remove(int index) {
        return this.delegate.remove(index);
    }

    @Override
    public Object[] toArray(Object[] array) {
        return this.delegate.toArray(array);
    }

    @Override
    public ListIterator listIterator(int index) {
        return this.delegate.listIterator(index);
    }
}
