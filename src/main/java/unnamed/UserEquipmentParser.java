/*
 * Turns the "user_equipment" object of a JSON response into a list of UserEquipment, skipping each
 * entry whose key is not numeric, whose value is not an object or that JsonUtils cannot parse.
 */
package unnamed;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;
import org.melriria.game.data.model.UserEquipment;

/**
 * Parses the "user_equipment" object of a response, whose entries are keyed by id.
 */
public abstract class UserEquipmentParser {

    public static ArrayList<UserEquipment> parseUserEquipmentList(JSONObject response) {
        ArrayList<UserEquipment> items = new ArrayList<>();
        // optJSONObject gives null when the key is absent or is not an object, so such a response
        // yields an empty list, never null.
        JSONObject itemsJson = response.optJSONObject("user_equipment");
        if (itemsJson != null) {
            for (Iterator<String> keys = itemsJson.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject itemJson = itemsJson.optJSONObject(key);
                if (UnitUtils.isNumeric(key) && itemJson != null) {
                    // The entry is written back to text and parsed again into the model class.
                    UserEquipment item = JsonUtils.parseString(itemJson.toString(), UserEquipment.class);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }
}
