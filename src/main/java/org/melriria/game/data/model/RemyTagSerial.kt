/*
 * Holds one tag serial record and turns a response object into a sparse array of such records.
 * parseResult reads the object under its key and parses each entry into an instance. It stores
 * each instance under either its user tag id or its own id.
 */
package org.melriria.game.data.model

import java.io.Serializable
import org.melriria.game.data.model.`object`.MyLongSparseArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.Aliased
import unnamed.JsonUtils

class RemyTagSerial : JsonUtils(), Serializable {

    var id: Long = 0
    @Aliased("lifecycle_status")
    var lifecycleStatus: Long = 0
    @Aliased("user_tag_id")
    var userTagId: Long = 0

    @Aliased("created_utc_timestamp")
    var createdUtcTimestamp: String = ""
    @Aliased("modified_utc_timestamp")
    var modifiedUtcTimestamp: String = ""

    @Aliased("application_version")
    var applicationVersion: String = "1.0"

    companion object {

        private const val serialVersionUID = 6824436633734574835L

        /**
         * Parse RemyTagSerial entities from json object
         * @param wsResponse - Webservice response containing the tag serial result
         *
         * @return tag serials keyed by user tag id or by serial id
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun parseResult(wsResponse: JSONObject, tagType: UserTag.TagType, isUserTagKey: Boolean = false): MyLongSparseArray<RemyTagSerial> {
            val ret = MyLongSparseArray<RemyTagSerial>()

            // Both branches yield the same key, so the result does not depend on tagType. A
            // missing key, or a value that is not an object, makes optJSONObject return null, and
            // the method then returns an empty array.
            when (tagType) {
                UserTag.TagType.KZN -> "pro_tag_serial"
                else -> "pro_tag_serial"
            }.let { jsonKey ->
                wsResponse.optJSONObject(jsonKey)?.let { jsonArray ->
                    val keys = jsonArray.keys()
                    while (keys.hasNext()) {
                        val keyValue = keys.next()
                        // An entry that is not a JSON object makes getJSONObject throw and aborts
                        // the whole parse.
                        parseResponse(jsonArray.getJSONObject(keyValue), RemyTagSerial::class.java)?.let {
                            // A later entry overwrites an earlier one with the same key. With
                            // isUserTagKey true, two serials sharing userTagId 7 leave only the
                            // one read last.
                            ret.put(if (isUserTagKey) it.userTagId else it.id, it)
                        }
                    }
                }
            }

            return ret
        }
    }
}
