/*
 * Reads a response's manufacturer object and keeps the entries with a numeric key and an object
 * value. JsonUtils turns each kept entry into a Manufacturer. The single and map forms both build
 * on the list.
 */
package unnamed;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;
import org.melriria.game.data.model.Manufacturer;

/**
 * Parses the "manufacturer" object of a response, whose entries are keyed by id.
 */
public abstract class ManufacturerParser {

    /**
     * The first Manufacturer of the response, or null when it holds none.
     */
    public static Manufacturer parseManufacturer(JSONObject response) {
        ArrayList<Manufacturer> items = parseManufacturers(response);
        // Which entry counts as first follows the order that keys() yields, not the ids.
        return items.isEmpty() ? null : items.get(0);
    }

    public static ArrayList<Manufacturer> parseManufacturers(JSONObject response) {
        ArrayList<Manufacturer> items = new ArrayList<>();
        JSONObject itemsJson = response.optJSONObject("manufacturer");
        if (itemsJson != null) {
            for (Iterator<String> keys = itemsJson.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject itemJson = itemsJson.optJSONObject(key);
                // A non-numeric key, a non-object value, or an entry that JsonUtils returns null
                // for is skipped.
                if (UnitUtils.isNumeric(key) && itemJson != null) {
                    Manufacturer item = JsonUtils.parseString(itemJson.toString(), Manufacturer.class);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }

    public static LongSparseArray parseManufacturerMap(JSONObject response) {
        LongSparseArray map = new LongSparseArray();
        for (Manufacturer item : parseManufacturers(response)) {
            // A duplicate id overwrites the earlier Manufacturer.
            map.put(item.getId(), item);
        }
        return map;
    }
}
