/*
 * Models a user tag and its type, and parses tags from a response object into a sparse array keyed
 * by integer id. TagType groups the types and decides whether a given type matches the receiver.
 * parseResult reads each entry of the user_tag object.
 */
package org.melriria.game.data.model

import java.io.Serializable
import org.melriria.game.data.model.`object`.MySparseArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.Aliased
import unnamed.JsonUtils

/**
 * User tag model
 */
class UserTag : JsonUtils(), Serializable {

    enum class TagType {
        LIVE1, LIVE2, PRO, ANY, KZN
        ;

        fun isLive(): Boolean {
            return (this == LIVE1 || this == LIVE2)
        }

        /**
         * isRemyType is true for LIVE2, which also counts as live. LIVE1 and ANY are true for
         * neither check.
         */
        fun isRemyType(): Boolean {
            return (this == PRO || this == LIVE2 || this == KZN)
        }

        /**
         * ANY as receiver accepts every non-null type, and each other type accepts itself or ANY.
         * Null never fits: PRO.isFit(ANY) is true and PRO.isFit(LIVE1) is false. The when has no
         * else, so a new constant needs its own branch to compile.
         */
        fun isFit(type: TagType?): Boolean {
            return when (this) {
                ANY -> type != null
                LIVE1 -> type?.let { it == LIVE1 || it == ANY } ?: false
                LIVE2 -> type?.let { it == LIVE2 || it == ANY } ?: false
                PRO -> type?.let { it == PRO || it == ANY } ?: false
                KZN -> type?.let { it == KZN || it == ANY } ?: false
            }
        }


        companion object {
            @Throws(RuntimeException::class)
            public fun fromString(tagType: String): TagType {
                // Matching is exact and case-sensitive, and ANY has no entry, so "ANY" or "pro"
                // throws like any unknown string.
                return when (tagType) {
                    "LIVE1" -> LIVE1
                    "LIVE2" -> LIVE2
                    "PRO" -> PRO
                    "KZN" -> KZN
                    else -> throw
                    RuntimeException("Tag type is not defined. type = $tagType")
                }
            }
        }
    }

    var id: Int = 0
    @Aliased("lifecycle_status")
    var lifecycleStatus: Long = 0
    @Aliased("manufacturing_tag_id")
    var manufacturingTagId: Long = 0
    @Aliased("origination_source_id")
    var originationSourceId: Long = 0
    @Aliased("tag_label_id")
    var tagLabelId: Long = 0
    /**
     * Stays null until it is set, and isFit returns false for a null argument.
     */
    @Aliased("tag_type")
    var tagType: TagType? = null
    @Aliased("user_id")
    var userId: Long = 0

    @Aliased("created_utc_timestamp")
    var createdUtcTimestamp: String = ""
    @Aliased("modified_utc_timestamp")
    var modifiedUtcTimestamp: String = ""

    @Aliased("application_version")
    var applicationVersion: String = "1.0"

    @Aliased("manufacturing_tag")
    var manufacturingTag:ManufacturingTag = ManufacturingTag()

    companion object {

        private const val serialVersionUID = 6824436633734574835L

        /**
         * Parse UserTag entities from json object
         * @param wsResponse - Webservice response containing Tag result
         *
         * @return tags keyed by id
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun parseResult(wsResponse: JSONObject): MySparseArray<UserTag> {
            val ret = MySparseArray<UserTag>()

            wsResponse.optJSONObject("user_tag")?.let { jsonArray ->
                val keys = jsonArray.keys()
                while (keys.hasNext()) {
                    val keyValue = keys.next()
                    // Entries with the same id overwrite each other, so the one read last wins. An
                    // entry that is not a JSON object makes getJSONObject throw and aborts the
                    // whole parse.
                    parseResponse(jsonArray.getJSONObject(keyValue), UserTag::class.java)?.let {
                        ret.put(it.id, it)
                    }
                }
            }

            return ret
        }
    }
}
