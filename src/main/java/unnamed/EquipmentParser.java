/*
 * Turns the "equipment" object of a JSON response into Equipment models. parseEquipmentList walks
 * its keys and parses each entry, and parseEquipmentMap indexes that list by each item's getId. A
 * response with no such object yields an empty list and an empty map.
 */
package unnamed;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;
import org.melriria.game.data.model.Equipment;

/**
 * Parses the "equipment" object of a response, whose entries are keyed by id.
 */
public abstract class EquipmentParser {

    private static ArrayList<Equipment> parseEquipmentList(JSONObject response) {
        ArrayList<Equipment> items = new ArrayList<>();
        JSONObject itemsJson = response.optJSONObject("equipment");
        if (itemsJson != null) {
            for (Iterator<String> keys = itemsJson.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject itemJson = itemsJson.optJSONObject(key);
                // Entries whose key is not numeric, or whose value is not an object, are skipped;
                // the key itself is never used as the id.
                if (UnitUtils.isNumeric(key) && itemJson != null) {
                    Equipment item = JsonUtils.parseString(itemJson.toString(), Equipment.class);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }

    public static LongSparseArray parseEquipmentMap(JSONObject response) {
        LongSparseArray map = new LongSparseArray();
        for (Equipment item : parseEquipmentList(response)) {
            // When two items share an id, the one put later replaces the earlier.
            map.put(item.getId(), item);
        }
        return map;
    }
}
