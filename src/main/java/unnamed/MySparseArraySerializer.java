/*
 * Gson serializer for MySparseArray that picks the JSON shape by size. An empty array becomes
 * Gson's tree for null. A single entry is written as its value alone, with no key. Anything else,
 * including a null src, goes through default serialization of the whole object.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.melriria.game.data.model.object.MySparseArray;

public final class MySparseArraySerializer implements JsonSerializer<MySparseArray> {

    @Override
    public JsonElement serialize(MySparseArray src, Type typeOfSrc, JsonSerializationContext context) {
        if (src != null && src.size() == 0) {
            // toJsonTree(null) returns JsonNull rather than null, so this check passes and the
            // empty case serializes as JSON null.
            JsonElement element = new Gson().toJsonTree(null);
            Preconditions4.checkNotNull(element, "Gson().toJsonTree(null)");
            return element;
        }
        else if (src != null && src.size() == 1) {
            JsonElement element = new Gson().toJsonTree(src.valueAt(0));
            Preconditions4.checkNotNull(element, "Gson().toJsonTree(src.valueAt(0))");
            return element;
        } else {
            // A new Gson has no adapter registered for this type, so the call uses reflection and
            // does not recurse back into this serializer.
            JsonElement element = new Gson().toJsonTree(src);
            Preconditions4.checkNotNull(element, "Gson().toJsonTree(src)");
            return element;
        }
    }
}
