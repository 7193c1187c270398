/*
 * Android LongSparseArray made Serializable, with value and key-value iterators, a list copy and
 * small lookup helpers. Entries sit in ascending key order, and the iterators, asList, first and
 * the serialization hooks all walk that order by position. writeObject and readObject carry the
 * contents as an array of [key, value] pairs.
 */
package org.melriria.game.data.model.object;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import android.util.LongSparseArray;

public class MyLongSparseArray<E> extends LongSparseArray<E> implements Serializable {
    private static final long serialVersionUID = -4317143090630496527L;
    
    private int index;

    public MyLongSparseArray() {
        this(10);
    }

    public static final class LongSparseKeyValue<E> {
        
        private final long key;
        
        private final E value;
        
        public LongSparseKeyValue(long key2, E value2) {
            key = key2;
            value = value2;
        }
        
        /**
         * @return the key
         */
        public long getKey() {
            return key;
        }

        /**
         * @return the value
         */
        public E getValue() {
            return value;
        }
    }

    /**
     * Walks values by position over the live array; hasNext rereads size on each call, so removals
     * made through remove() are seen.
     */
    public static final class LongSparseArrayIterator<E> implements Iterator<E> {
        
        private final LongSparseArray array;
        
        private int index;

        public LongSparseArrayIterator(LongSparseArray keyValueArray) {
            array = keyValueArray;
        }

        @Override
        public boolean hasNext() {
            return array.size() > index;
        }

        @SuppressWarnings("unchecked")
        @Override
        public E next() {
            return (E)array.valueAt(index++);
        }

        @Override
        public void remove() {
            // removes the element last returned by next()
            if (index > 0) {
                // Removes the entry at the position just returned, then steps back so the next
                // call yields the entry that shifted into that slot. With keys 5, 9 and 12, once
                // next() has returned 5's value, remove deletes position 0 and the following
                // next() returns 9's value.
                array.removeAt(--index);
            }
        }
    }

    public static final class LongSparseArrayKeyValueIterator<E> implements Iterator<LongSparseKeyValue<E>> {
        
        private final LongSparseArray array;
        
        private int index;

        public LongSparseArrayKeyValueIterator(LongSparseArray keyValueArray) {
            array = keyValueArray;
        }

        @SuppressWarnings("unchecked")
        @Override
        public LongSparseKeyValue<E> next() {
            // Reads key and value at the same position before advancing, so each pair belongs
            // together.
            LongSparseKeyValue<E> value = new LongSparseKeyValue<E>(array.keyAt(index), (E)array.valueAt(index));
            index++;
            return value;
        }

        @Override
        public boolean hasNext() {
            return array.size() > index;
        }

        @Override
        public void remove() {
            // removes the element last returned by next()
            if (index > 0) {
                array.removeAt(--index);
            }
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        Object[] items = (Object[])in.readObject();
        for (int i = items.length - 1; i >= 0; i--) {
            Object[] item = (Object[])items[i];
            // Appends pairs from the last one down; append falls back to put when a key is not
            // above the current largest, so the array still ends sorted.
            append((Long)item[0], (E)item[1]);
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        int size = size();
        Object[] items = new Object[size];
        for (int i = size - 1; i >= 0; i--) {
            items[i] = new Object[]{keyAt(i), valueAt(i)};
        }
        out.writeObject(items);
    }
    
    public void addAll(LongSparseArray array) {
        for (int i = 0; i < array.size(); i++) {
            long key = array.keyAt(i);
            // Uses put, so keys already present take the incoming value.
            put(key, (E)array.get(key));
        }
    }

    @SuppressWarnings("unchecked")
    public List<E> asList() {
        List<E> list = new ArrayList<E>(size());
        for (int h = 0; h < size(); h++) {
            list.add(valueAt(h));
        }
        return list;
    }

    public MyLongSparseArray(int initialCapacity) {
        super(initialCapacity);
    }
    
    /**
     * @return boolean
     */
    public boolean containsKey(long key) {
        // A key mapped to a null value reports false, the same as an absent key.
        return get(key) != null;
    }

    /**
     * @return E|null
     */
    @SuppressWarnings({"unchecked", "unused"})
    public E first() {
        if (size() == 0) {
            return null;
        }
        // Keys are sorted, so this returns the value of the smallest key.
        return get(keyAt(0));
    }

    /**
     * @return boolean
     */
    public boolean isEmpty() {
        return (size() == 0);
    }

    public Iterator<E> iterator() {
        return new LongSparseArrayIterator<E>(this);
    }

    public Iterator<LongSparseKeyValue<E>> keyValueIterator() {
        return new LongSparseArrayKeyValueIterator<E>(this);
    }
}
