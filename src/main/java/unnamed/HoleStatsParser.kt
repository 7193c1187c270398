/*
 * Turns the "hole_stats" object of a response into a sparse array keyed by each parsed entry's
 * holeId; a missing object gives an empty array.
 */
package unnamed;

import org.melriria.game.data.model.HoleStats;
import org.melriria.game.data.model.`object`.MyLongSparseArray;
import org.json.JSONObject;

object HoleStatsParser {
    fun parseHoleStats(wsResponse: JSONObject): MyLongSparseArray<HoleStats> {
        val holeStatsJson = wsResponse.optJSONObject("hole_stats")
        return if (holeStatsJson != null) {
            MyLongSparseArray<HoleStats>(holeStatsJson.length()).apply {
                val it = holeStatsJson.keys()
                while (it.hasNext()) {
                    val key = it.next()
                    // Non-numeric keys, non-object entries and entries that fail to parse are
                    // skipped, and the entry's own holeId, not the key, picks the slot.
                    if (UnitUtils.isNumeric(key)) {
                        val holeStatJson = holeStatsJson.optJSONObject(key)
                        if (holeStatJson != null)
                            HoleStats.parseString(holeStatJson.toString())?.let {
                                put(it.holeId, it)
                            }
                    }
                }
            }
        } else MyLongSparseArray(0)
    }
}
