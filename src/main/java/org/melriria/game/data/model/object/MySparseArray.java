/*
 * SparseArray made Serializable by writing its entries as an array of [key, value] pairs and
 * appending them back on read. It also adds a list copy of the values, a long-keyed lookup and a
 * containment check.
 */
package org.melriria.game.data.model.object;

import android.util.SparseArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.Logger4;
import unnamed.MathUtils;

public class MySparseArray<E> extends SparseArray<E> implements Serializable {
    private static final long serialVersionUID = 6933709908586021236L;
    
    private static final String TAG = AppUtils.getClassName(MySparseArray.class);

    public MySparseArray() {
        this(10);
    }

    /**
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        Object[] items = (Object[])in.readObject();
        for (int i = items.length - 1; i >= 0; i--) {
            Object[] item = (Object[])items[i];
            // Reads keys back as Integer and unboxes them for append; reverse order still ends
            // sorted because append falls back to put.
            this.append((Integer)item[0], (E)item[1]);
        }
    }

    /**
     * @throws IOException
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        int size = this.size();
        Object[] items = new Object[size];
        for (int i = size - 1; i >= 0; i--) {
            items[i] = new Object[]{this.keyAt(i), this.valueAt(i)};
        }
        out.writeObject(items);
    }

    @SuppressWarnings("unchecked")
    public List<E> asList() {
        List<E> list = new ArrayList<E>(this.size());
        for (int h = 0; h < this.size(); h++) {
            list.add(this.valueAt(h));
        }
        return list;
    }
    
    /**
     * @return E|null
     */
    public E get(long key) {
        try {
            // Passes the long key through MathUtils.toInt; any exception from the conversion or
            // the lookup is logged and treated as a missing key, returning null.
            return get(MathUtils.toInt(key));
        } catch (Exception e) {
            Logger4.logError(TAG, "Handled - get:" + e, e);
        }
        return null;
    }

    public MySparseArray(int initialCapacity) {
        super(initialCapacity);
    }
    
    public boolean containsKey(int key) {
        // With an int argument, Java picks the inherited get(int) over get(long); a key whose
        // value is null reads as absent.
        return this.get(key) != null;
    }
}
