// Stand-in for the Wear OS data layer of Google Play services (the client library needs the Play
// services app and a paired watch, neither of which is here):
// a map of typed values carried by a data item.
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DataMap {
    private final Map<String, Object> values = new HashMap<>();

    public void putInt(String key, int value) { values.put(key, value); }
    public void putLong(String key, long value) { values.put(key, value); }
    public void putString(String key, String value) { values.put(key, value); }
    public void putBoolean(String key, boolean value) { values.put(key, value); }
    public void putDouble(String key, double value) { values.put(key, value); }
    public void putFloat(String key, float value) { values.put(key, value); }
    public void putAll(DataMap other) { values.putAll(other.values); }

    public int getInt(String key) { Object v = values.get(key); return v instanceof Number ? ((Number) v).intValue() : 0; }
    public long getLong(String key) { Object v = values.get(key); return v instanceof Number ? ((Number) v).longValue() : 0L; }
    public double getDouble(String key) { Object v = values.get(key); return v instanceof Number ? ((Number) v).doubleValue() : 0.0; }
    public float getFloat(String key) { Object v = values.get(key); return v instanceof Number ? ((Number) v).floatValue() : 0f; }
    public boolean getBoolean(String key) { return Boolean.TRUE.equals(values.get(key)); }
    public String getString(String key) { Object v = values.get(key); return v instanceof String ? (String) v : null; }
    public boolean containsKey(String key) { return values.containsKey(key); }
    public Set<String> keySet() { return values.keySet(); }

    @Override
    public String toString() {
        return values.toString();
    }
}
