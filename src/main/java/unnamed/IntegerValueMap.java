/*
 * Raw HashMap with int accessors, where getInt returns -1 for a missing key, so a missing key
 * reads the same as a stored -1.
 */
package unnamed;

import java.util.HashMap;

public final class IntegerValueMap extends HashMap {

    public int getInt(String key) {
        Object value = get(key);
        return (value == null) ? -1 : (int) ((Integer) value);
    }

    public void putInt(String key, int value) {
        put(key, new Integer(value));
    }
}
