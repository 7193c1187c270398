/*
 * SparseIntArray made Serializable: writeObject stores each entry as a two-element int array {key,
 * value} inside an Object array, and readObject appends the entries back.
 */
package org.melriria.game.data.model.object;

import android.util.SparseIntArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class MySparseIntArray extends SparseIntArray implements Serializable {
    private static final long serialVersionUID = -906749044534888149L;

    public MySparseIntArray() {
        this(10);
    }

    /**
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        Object[] items = (Object[])in.readObject();
        for (int i = items.length - 1; i >= 0; i--) {
            // Each item must be an int[] as written by writeObject; appending from the end down
            // still ends sorted, since append falls back to put for a key not above the largest.
            int[] item = (int[])items[i];
            append(item[0], item[1]);
        }
    }

    /**
     * @throws IOException
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        int size = size();
        Object[] items = new Object[size];
        for (int i = size - 1; i >= 0; i--) {
            items[i] = new int[]{keyAt(i), valueAt(i)};
        }
        out.writeObject(items);
    }

    public MySparseIntArray(int initialCapacity) {
        super(initialCapacity);
    }
}
