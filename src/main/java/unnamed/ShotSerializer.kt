/*
 * Serializes a RoundSyncFormat.Shot with a fresh default Gson, then drops optional keys that hold
 * no value. These are the id fields that are zero or negative and a tag identifier that is null or
 * empty.
 */
package unnamed

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import org.melriria.game.data.model.RoundSyncFormat

class ShotSerializer: JsonSerializer<RoundSyncFormat.Shot> {

    override fun serialize(shot: RoundSyncFormat.Shot?, type: Type?, context: JsonSerializationContext?): JsonElement {

        // A new Gson has no adapters registered, so this serializer is not called back
        // recursively.
        val jsonBuilder = GsonBuilder()
        val gson = jsonBuilder.create()
        val jsonTree = gson.toJsonTree(shot)
        val jsonObject = jsonTree as JsonObject

        if (shot != null) {
            // For example, a userEquipmentId of 0 or -1 removes "user_equipment_id", while 12
            // keeps it. Removing an absent key has no effect.
            if (shot.userEquipmentId <= 0) {
                jsonObject.remove("user_equipment_id")
            }

            if (shot.tagLabelId <= 0) {
                jsonObject.remove("tag_label_id")
            }

            if (shot.equipmentSubtypeId <= 0) {
                jsonObject.remove("equipment_subtype_id")
            }

            if (shot.tagIdentifier.isNullOrEmpty()) {
                jsonObject.remove("tag_identifier")
            }
        }

        return jsonObject
    }

}
