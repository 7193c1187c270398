/*
 * Makes the array-backed map from AbstractArrayMap usable as a java.util.Map. Bulk inserts go
 * through put after one capacity reservation. The entry, key and value views all come from a
 * single MapCollections adapter, which reads and writes this map's own count, keysAndValues array
 * and index lookups. The adapter is built on first use and kept in the collections field, so every
 * later view shares it.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ArrayMapCompat extends AbstractArrayMap implements Map {
    /**
     * Cached adapter; stays null until getCollections first runs.
     */
    public MapCollections collections;

    public ArrayMapCompat() {
    }

    public ArrayMapCompat(int capacity) {
        super(capacity);
    }

    public ArrayMapCompat(AbstractArrayMap map) {
        super(map);
    }

    @Override // java.util.Map
    public void putAll(Map map) {
        // Reserves room up front for count plus every incoming entry, assuming none of the keys is
        // already present; a duplicate key just overwrites its existing slot and leaves the extra
        // capacity unused.
        super.ensureCapacity(this.count + map.size());
        for (Object entry : map.entrySet()) {
            Map.Entry<?, ?> e = (Map.Entry) entry;
            put(e.getKey(), e.getValue());
        }
    }

    public final MapCollections getCollections() {
        if (this.collections == null) {
            this.collections = new MapCollections() {
                @Override
                public int entryCount() {
                    return ArrayMapCompat.this.count;
                }

                @Override
                public Object entryValue(int index, int col) {
                    // Keys and values are stored interleaved, two slots per entry, so entry 3 with
                    // col 1 reads slot (3 << 1) + 1 = 7.
                    return ArrayMapCompat.this.keysAndValues[(index << 1) + col];
                }

                @Override
                public int keyIndex(Object key) {
                    return ArrayMapCompat.this.indexOfKey(key);
                }

                @Override
                public int valueIndex(Object value) {
                    return ArrayMapCompat.this.indexOfValue(value);
                }

                @Override
                public Object replaceValue(int index, Object value) {
                    return ArrayMapCompat.this.setValueAt(index, value);
                }

                @Override
                public void putPair(Object key, Object value) {
                    ArrayMapCompat.this.put(key, value);
                }

                @Override
                public void removeEntry(int index) {
                    ArrayMapCompat.this.removeAt(index);
                }

                @Override
                public void clearAll() {
                    ArrayMapCompat.this.clear();
                }

                @Override
                public Map backingMap() {
                    return ArrayMapCompat.this;
                }
            };
        }
        return this.collections;
    }

    @Override // java.util.Map
    public Set entrySet() {
        return getCollections().entrySetView();
    }

    @Override // java.util.Map
    public Set keySet() {
        return getCollections().keySetView();
    }

    public boolean removeAllKeys(Collection collection) {
        return MapCollections.removeKeys(this, collection);
    }

    @Override // java.util.Map
    public Collection values() {
        return getCollections().valuesView();
    }
}
