package unnamed;

import androidx.collection.SimpleArrayMap;

/**
 * An array-backed map, on androidx's SimpleArrayMap.
 */
public class AbstractArrayMap extends SimpleArrayMap {
    public AbstractArrayMap() {
        super();
    }

    public AbstractArrayMap(int capacity) {
        super(capacity);
    }
}
