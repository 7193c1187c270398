/*
 * Stand-in for androidx.databinding.ObservableArrayList of the data binding runtime (not served
 * as a usable package): an ArrayList that tells its callbacks about each change.
 */
package androidx.databinding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Unlike the library class, removeRange is not overridden, so removals through it, as by
 * subList(...).clear(), reach no callback.
 */
public class ObservableArrayList<T> extends ArrayList<T> implements ObservableList<T> {

    private final transient List<OnListChangedCallback> callbacks = new ArrayList<>();

    @Override
    public void addOnListChangedCallback(OnListChangedCallback<? extends ObservableList<T>> callback) {
        // A callback added twice is kept twice here and hears each change twice; the library's
        // registry keeps it once.
        callbacks.add(callback);
    }

    @Override
    public void removeOnListChangedCallback(OnListChangedCallback<? extends ObservableList<T>> callback) {
        callbacks.remove(callback);
    }

    @Override
    public boolean add(T item) {
        super.add(item);
        notifyInserted(size() - 1, 1);
        return true;
    }

    @Override
    public void add(int index, T item) {
        super.add(index, item);
        notifyInserted(index, 1);
    }

    @Override
    public boolean addAll(Collection<? extends T> items) {
        int start = size();
        boolean added = super.addAll(items);
        if (added) {
            notifyInserted(start, size() - start);
        }
        return added;
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> items) {
        boolean added = super.addAll(index, items);
        if (added) {
            notifyInserted(index, items.size());
        }
        return added;
    }

    @Override
    public void clear() {
        int oldSize = size();
        super.clear();
        if (oldSize != 0) {
            notifyRemoved(0, oldSize);
        }
    }

    @Override
    public T remove(int index) {
        T removed = super.remove(index);
        notifyRemoved(index, 1);
        return removed;
    }

    @Override
    public boolean remove(Object item) {
        int index = indexOf(item);
        if (index < 0) {
            return false;
        }
        remove(index);
        return true;
    }

    @Override
    public T set(int index, T item) {
        T old = super.set(index, item);
        for (OnListChangedCallback callback : new ArrayList<>(callbacks)) {
            callback.onItemRangeChanged(this, index, 1);
        }
        return old;
    }

    private void notifyInserted(int start, int count) {
        for (OnListChangedCallback callback : new ArrayList<>(callbacks)) {
            callback.onItemRangeInserted(this, start, count);
        }
    }

    private void notifyRemoved(int start, int count) {
        for (OnListChangedCallback callback : new ArrayList<>(callbacks)) {
            callback.onItemRangeRemoved(this, start, count);
        }
    }
}
