/*
 * Builds EquipmentType objects from JSON. parseEquipmentType reads one object field by field with
 * fallbacks, and the two collection methods walk the "equipment_type" object, parse each entry
 * whose key UnitUtils.isNumeric accepts, and gather the results into a list or into a
 * LongSparseArray keyed by id.
 */
package unnamed;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Iterator;

import org.melriria.game.data.model.EquipmentType;
import org.json.JSONObject;

public abstract class EquipmentTypeParser {
    public static EquipmentType parseEquipmentType(JSONObject object) {
        EquipmentType equipmentType = new EquipmentType();
        // Each opt call returns its fallback when the field is absent, so a partial object still
        // yields an EquipmentType with empty strings, id and rank 0, and not default.
        equipmentType.setApplicationVersion(object.optString("application_version", ""));
        equipmentType.setCreatedUtcTimestamp(object.optString("created_utc_timestamp", ""));
        equipmentType.setDisplayName(object.optString("display_name", ""));
        equipmentType.setId(object.optLong("id", 0));
        equipmentType.setDefault(object.optBoolean("is_default", false));
        // Unlike the other numeric fields, lifecycle_status falls back to 1 rather than 0.
        equipmentType.setLifecycleStatus(object.optLong("lifecycle_status", 1));
        equipmentType.setModifiedUtcTimestamp(object.optString("modified_utc_timestamp", ""));
        equipmentType.setName(object.optString("name", ""));
        equipmentType.setRank(object.optLong("rank", 0));
        return equipmentType;
    }

    public static ArrayList<EquipmentType> parseEquipmentTypeList(JSONObject json) {
        ArrayList<EquipmentType> equipmentTypeList = new ArrayList<>();
        JSONObject coursesJSONObject = json.optJSONObject("equipment_type");
        // A missing or non-object "equipment_type" leaves the result empty.
        if (coursesJSONObject != null) {
            for (Iterator<String> iterator = coursesJSONObject.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                // Other keys are skipped, so for {"7":{...},"meta":{...}} only the "7" entry is
                // parsed; list order follows the JSONObject's key iteration.
                if (UnitUtils.isNumeric(key)) {
                    JSONObject courseJSONObject = coursesJSONObject.optJSONObject(key);
                    EquipmentType equipmentType = EquipmentTypeParser.parseEquipmentType(courseJSONObject);
                    equipmentTypeList.add(equipmentType);
                }
            }
        }
        return equipmentTypeList;
    }

    public static LongSparseArray parseEquipmentTypeMap(JSONObject json) {
        LongSparseArray equipmentTypes = new LongSparseArray();
        JSONObject coursesJSONObject = json.optJSONObject("equipment_type");
        if (coursesJSONObject != null) {
            for (Iterator<String> iterator = coursesJSONObject.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                if (UnitUtils.isNumeric(key)) {
                    JSONObject courseJSONObject = coursesJSONObject.optJSONObject(key);
                    EquipmentType equipmentType = EquipmentTypeParser.parseEquipmentType(courseJSONObject);
                    // The map key comes from the parsed "id" field, not from the JSON key, so an
                    // entry without "id" lands at 0 and a later entry with the same id replaces
                    // the earlier one.
                    equipmentTypes.put(equipmentType.getId(), equipmentType);
                }
            }
        }
        return equipmentTypes;
    }
}
