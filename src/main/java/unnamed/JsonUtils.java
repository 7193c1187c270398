package unnamed;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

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

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** The model as JSON, which parseString and fromJson read back. */
    @Override
    public String toString() {
        return toJson(this);
    }
}
