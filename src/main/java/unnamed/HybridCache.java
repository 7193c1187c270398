/*
 * Caches objects by integer stream id. Ids are grouped sixteen to a slot: the first object stored
 * in a slot sits in the array, later ones in the same slot go to the overflow store keyed by the
 * full id, and ids past the array use overflow alone. A separate map answers lookups from object
 * to index. Reset and compact each reread the serializer's cache flag, and while it is off every
 * get, put and lookup is a miss or does nothing.
 */
package unnamed;

public final class HybridCache {
    public static int DEFAULT_CAPACITY = 1000;
    public ObjectIndexMap hashValues;
    public IndexedStore overflow;
    public Object[] arrayValues;
    /**
     * This is the highest slot written so far, so reset only has to clear the used prefix; -1
     * means none.
     */
    public int maxArrayIndex;
    public boolean disabled = false;

    public HybridCache(Serializer serializer) {
        hashValues = new ObjectIndexMap(11);
        arrayValues = new Object[DEFAULT_CAPACITY];
        maxArrayIndex = -1;
        disabled = !serializer.isCacheEnabled();
        overflow = serializer.storeFactory.create(11);
    }

    public void reset(Serializer serializer) {
        if(!(disabled = !serializer.isCacheEnabled())) {
            overflow.clear();
            if (maxArrayIndex > -1)
                UnsafeAccess.setMemory(arrayValues, maxArrayIndex + 1);
            // This is kept while caching is disabled, so the slots are cleared on a later reset.
            maxArrayIndex = -1;
        }
    }

    public void compact(Serializer serializer) {
        if(!(disabled = !serializer.isCacheEnabled()))
            // Shrink the map when its table has grown far beyond its size
            if(hashValues.size() > 0 && hashValues.capacity() > hashValues.size() * 6)
                hashValues = new ObjectIndexMap(hashValues.size());
            else
                hashValues.clear();
    }

    public Object get(int stream) {
        if (disabled)
            return null;
        else {
            int slot = stream / 16;
            if (slot < arrayValues.length) {
                if (arrayValues[slot] == null)
                    return null;
                else {
                    Object res = overflow.get(stream);
                    // Overflow is checked first: after put(A, 3) and put(B, 7), get(7) finds B
                    // there, while get(3) falls back to A in slot 0.
                    return res == null ? arrayValues[slot] : res;
                }
            } else
                return overflow.get(stream);
        }
    }

    public void put(Object value, int stream) {
        if (disabled)
            return;
        int slot = stream / 16;
        if (slot < arrayValues.length) {
            maxArrayIndex = (slot > maxArrayIndex) ? slot : maxArrayIndex;
            if (arrayValues[slot] == null)
                arrayValues[slot] = value;
            else
                overflow.set(stream, value);
        } else
            overflow.set(stream, value);
    }

    public int findIndex(final Object object, final int stream, final InstantiatorConfig instantiatorConfig, int[] arrayIndex) {
        // Integer.MIN_VALUE is the miss result; a hit also sets arrayIndex[0] to 0.
        if(disabled)
            return Integer.MIN_VALUE;
        else if(instantiatorConfig == null || !instantiatorConfig.isCacheBypassed()) {
            int idx = hashValues.lookup(object, stream);
            if(idx >= 0) {
                arrayIndex[0] = 0;
                return idx;
            }
            return Integer.MIN_VALUE;
        } else
            return Integer.MIN_VALUE;
    }

    public void replace(Object oldRef, Object onew, int stream) {
        int arrayIndex = stream / 16;
        if (arrayIndex < arrayValues.length) {
            maxArrayIndex = (arrayIndex > maxArrayIndex) ? arrayIndex : maxArrayIndex;
            Object old = arrayValues[arrayIndex];
            // An empty slot, or one still holding oldRef, takes the new object. A slot held by
            // another object keeps it, and onew is recorded in overflow under the full id.
            if (old == oldRef)
                arrayValues[arrayIndex] = onew;
            else if (old != null && old != oldRef)
                overflow.set(stream, onew);
            else
                arrayValues[arrayIndex] = onew;
        } else
            overflow.set(stream, onew);
    }
}
