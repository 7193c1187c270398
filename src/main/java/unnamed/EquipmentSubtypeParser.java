/*
 * Builds EquipmentSubtype objects from JSON. It can build one from a flat object, or build every
 * entry of the "equipment_subtype" object as a list or as a map by id. Only entries whose key
 * passes UnitUtils.isNumeric are read, and other keys are skipped.
 */
package unnamed;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Iterator;

import org.melriria.game.data.model.EquipmentSubtype;
import org.json.JSONObject;

public abstract class EquipmentSubtypeParser {

    public static EquipmentSubtype parseEquipmentSubtype(JSONObject json) {
        EquipmentSubtype equipmentSubtype = new EquipmentSubtype();
        // Missing fields fall back to empty strings, 0 and false, except lifecycle_status, which
        // defaults to 1.
        equipmentSubtype.setApplicationVersion(json.optString("application_version", ""));
        equipmentSubtype.setCreatedUtcTimestamp(json.optString("created_utc_timestamp", ""));
        equipmentSubtype.setDisplayName(json.optString("display_name", ""));
        equipmentSubtype.setEquipmentTypeId(json.optLong("equipment_type_id", 0));
        equipmentSubtype.setId(json.optLong("id", 0));
        equipmentSubtype.setDefault(json.optBoolean("is_default", false));
        equipmentSubtype.setLifecycleStatus(json.optLong("lifecycle_status", 1));
        equipmentSubtype.setModifiedUtcTimestamp(json.optString("modified_utc_timestamp", ""));
        equipmentSubtype.setName(json.optString("name", ""));
        equipmentSubtype.setRank(json.optLong("rank", 0));
        return equipmentSubtype;
    }

    public static ArrayList parseEquipmentSubtypeList(JSONObject json) {
        ArrayList subtypeList = new ArrayList<>();
        JSONObject subtypes = json.optJSONObject("equipment_subtype");
        // A missing "equipment_subtype" object gives an empty list rather than null.
        if (subtypes != null) {
            Iterator<String> keys = subtypes.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                if (UnitUtils.isNumeric(next)) {
                    subtypeList.add(parseEquipmentSubtype(subtypes.optJSONObject(next)));
                }
            }
        }
        return subtypeList;
    }

    public static LongSparseArray parseEquipmentSubtypeMap(JSONObject json) {
        LongSparseArray courseMap = new LongSparseArray();
        JSONObject subtypes = json.optJSONObject("equipment_subtype");
        if (subtypes != null) {
            Iterator<String> keys = subtypes.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                if (UnitUtils.isNumeric(next)) {
                    EquipmentSubtype subtype = parseEquipmentSubtype(subtypes.optJSONObject(next));
                    // Keyed by the parsed id, not by the JSON key. When two entries share an id,
                    // or both lack one and so fall back to 0, only the one read later stays.
                    courseMap.put(subtype.getId(), subtype);
                }
            }
        }
        return courseMap;
    }
}
