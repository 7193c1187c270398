/*
 * Turns the id-keyed "model_range" object into ModelRange objects, as a list, as its first entry
 * or as a map by id, all built on parseModelRanges.
 */
package unnamed;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;
import org.melriria.game.data.model.ModelRange;

/**
 * Parses the "model_range" object of a response, whose entries are keyed by id.
 */
public abstract class ModelRangeParser {

    /**
     * The first ModelRange of the response, or null when it holds none.
     */
    public static ModelRange parseModelRange(JSONObject response) {
        ArrayList<ModelRange> items = parseModelRanges(response);
        return items.isEmpty() ? null : items.get(0);
    }

    public static ArrayList<ModelRange> parseModelRanges(JSONObject response) {
        ArrayList<ModelRange> items = new ArrayList<>();
        JSONObject itemsJson = response.optJSONObject("model_range");
        // A missing or non-object "model_range" gives an empty list, hence null from
        // parseModelRange and an empty map from parseModelRangeMap.
        if (itemsJson != null) {
            for (Iterator<String> keys = itemsJson.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject itemJson = itemsJson.optJSONObject(key);
                // An entry is skipped when its key is not numeric, its value is not an object, or
                // (below) it fails to parse to a ModelRange.
                if (UnitUtils.isNumeric(key) && itemJson != null) {
                    ModelRange item = JsonUtils.parseString(itemJson.toString(), ModelRange.class);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }

    public static LongSparseArray parseModelRangeMap(JSONObject response) {
        LongSparseArray map = new LongSparseArray();
        for (ModelRange item : parseModelRanges(response)) {
            // When two entries share an id, only the later one stays in the map.
            map.put(item.getId(), item);
        }
        return map;
    }
}
