package unnamed;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base of the JSON models: Gson reads and writes their fields, under the name that @Aliased gives
 * where a field has one.
 */
public class JsonUtils {

    private static final FieldNamingStrategy ALIASED_NAMES = field -> {
        Aliased aliased = field.getAnnotation(Aliased.class);
        return aliased != null ? aliased.value() : field.getName();
    };

    public static final Gson GSON = new GsonBuilder().setFieldNamingStrategy(ALIASED_NAMES).create();

    public static <T> T parseString(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T parseResponse(JSONObject json, Class<T> type) {
        return GSON.fromJson(json.toString(), type);
    }

    /**
     * The values under key, an array or an object keyed by id, read as T; null when there are none.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] parseObjectsAsArray(JSONObject json, String key, Class<T> type) {
        List<Object> values = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        JSONObject map = json.optJSONObject(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                values.add(array.opt(i));
            }
        } else if (map != null) {
            for (Iterator<String> keys = map.keys(); keys.hasNext(); ) {
                values.add(map.opt(keys.next()));
            }
        } else {
            return null;
        }
        T[] result = (T[]) Array.newInstance(type, values.size());
        for (int i = 0; i < result.length; i++) {
            result[i] = GSON.fromJson(String.valueOf(values.get(i)), type);
        }
        return result;
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** The model as JSON, which parseString and fromJson read back. */
    @Override
    public String toString() {
        try {
            return toJson(this);
        } catch (RuntimeException | StackOverflowError e) {
            // A model holding something Gson cannot write is still described in logs.
            return super.toString();
        }
    }
}
