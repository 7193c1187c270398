/*
 * Downloads AI pin data for a scorecard in the background and stores it in the Room database,
 * together with elevation and distance-density data. It returns 0 when the data is loaded or still
 * fresh, 2 when the error message mentions no connection or a timeout, and 1 otherwise.
 * fetchAiData skips the download when the same scorecard was fetched less than a day ago.
 * Otherwise it polls the server, retrying every 15 s on 202 or 204, unpacks the MessagePack reply
 * and replaces the rows in aiHoleIndexDao. The scorecard id and time are saved only when pins,
 * elevation and density have all loaded.
 */
package unnamed

import android.util.SparseIntArray
import org.melriria.game.data.model.DensityModel
import org.melriria.game.data.model.ScorecardAPI
import org.melriria.game.data.room.GygDatabase
import org.melriria.game.ui.MainActivity
import org.json.JSONException
import org.json.JSONObject
import org.msgpack.core.MessagePack
import org.msgpack.value.MapValue
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeoutException

class AiDataFetchTask constructor(listener: DataCallback, tag: String) : CallbackTask<Any?, Any?>(listener, tag) {

    override fun doInBackground(os: Array<out Any?>): Any? {
        // Only the first element of the parameter array is read; the cast expects every element to
        // be a ScorecardAPI or null.
        return fetchAiData(*os as Array<out ScorecardAPI?>)
    }

    fun fetchAiData(vararg scorecards: ScorecardAPI?): Int {
        // A missing scorecard or a null holeIndex returns 1 before any network call.
        val scorecard = scorecards[0] ?: return 1
        if (scorecard.holeIndex == null) return 1

        val onlineScorecardId = scorecard.id

        var result: ByteArray? = null
        var ex: Exception? = null

        var loadElevation = false
        var loadDensity = false
        // This stays 0 if the preference read throws, and that exception sends control straight to
        // the error report.
        var scorecardId = 0L
        try {
            scorecardId = PreferenceStore.getInstance().getLong("ai_data_scorecard_id")
            if (scorecardId == onlineScorecardId) {
                val time = PreferenceStore.getInstance().getLong("ai_data_time")
                val now = System.currentTimeMillis()
                // 86400000 ms is 24 h, so a refetch of the same scorecard 23 h later returns 0 and
                // keeps the stored rows.
                if ((now - time) < 86400000L) return 0
            }
        } catch (e: Exception) {
            ex = e
        }

        if (ex == null) {
            // Each pass tries the download once. Only a 202 or 204 answer reaches continue;
            // success, cancellation or any other error leaves through the break below.
            do {
                try {
                    // Cancelled before fetching: nothing is downloaded
                    if (isCancelled()) break
                } catch (e: Exception) {
                    ex = e
                    break
                }
                try {
                    val userId = UserSession.getUserId()
                    // On success this holds the raw MessagePack bytes parsed further down.
                    result = ServerApi.fetchClubSelection(onlineScorecardId, userId, tag)
                } catch (e: Exception) {
                    try {
                        var statusCode = 0
                        var queueLength = 0

                        val errorMessage = e.message
                        // The server status arrives as JSON inside the exception message. When the
                        // message has no "status_code", statusCode stays 0, so the else branch
                        // wraps and rethrows it.
                        if (errorMessage != null && errorMessage.contains("status_code")) {
                            val json = e.message!!.substring(e.message!!.indexOf("{") - 1)
                            val jsonObj = JSONObject(json)
                            statusCode = jsonObj.optInt("status_code")
                            queueLength = jsonObj.optInt("queue_length")
                        }

                        // 202 reports the queue length; both 202 and 204 retry after 15 s
                        when (statusCode) {
                            202 -> {
                                Logger4.logInfo(MainActivity.TAG, "AiDataAsync - doInBackground status_code: $statusCode")
                                publishProgress(*arrayOf(queueLength))
                                Thread.sleep(15000)
                            }
                            204 -> {
                                Logger4.logInfo(MainActivity.TAG, "AiDataAsync - doInBackground status_code: $statusCode")
                                Thread.sleep(15000)
                            }
                            else -> throw Exception("statusCode($statusCode)::${e.message}", e)
                        }
                        // The 15 s waits are used to load elevation and density. The flags keep
                        // each load from running again once it has returned true.
                        if (!loadElevation) loadElevation = loadElevationData(scorecard)
                        if (!loadDensity) loadDensity = loadDensityData(UserSession.getUserId())
                        continue
                    } catch (e: Exception) {
                        ex = e
                    }
                }
                break
            } while (true)
        }

        if (ex == null) {
            // A null result with no error comes from cancellation before the fetch. For the same,
            // though stale, scorecard this returns 0 and leaves the existing rows untouched.
            if (result == null && scorecardId == onlineScorecardId) return 0

            try {
                if (isCancelled()) return 1
                if (!loadElevation) loadElevation = loadElevationData(scorecard)
                if (isCancelled()) return 1
                if (!loadDensity) loadDensity = loadDensityData(UserSession.getUserId())
                if (isCancelled()) return 1
                // The reply must be a MessagePack map; any other top-level type fails the cast and
                // leads to the error path returning 1.
                val root = MessagePack.newDefaultUnpacker(result).unpackValue() as MapValue
                val map = root.map()
                var jsonObj = JSONObject()

                var totalMean = 0.0
                // "related" supplies the putts value copied into every pin's scale, "data" holds
                // the per-hole object, and other keys are only logged. Without "data", jsonObj
                // stays empty, no hole is inserted, and the result is 1.
                for (key in map.keys) {
                    val msgValue = map[key]
                    val json = msgValue?.toJson()
                    val jsonObject = JSONObject(json)
                    Logger4.logDebug(MainActivity.TAG, "key: $key, value:$jsonObject")
                    when (key.toString()) {
                        "related" -> {
                            totalMean = jsonObject.getDouble("putts")
                        }
                        "data" -> {
                            jsonObj = jsonObject
                        }
                    }
                }

                // All rows are cleared before parsing. An exception or cancellation after this
                // leaves only the holes inserted so far.
                GygDatabase.getInstance().aiHoleIndexDao().deleteAll()

                val keys = jsonObj.keys()
                var loadedData = false
                while (keys.hasNext()) {
                    if (isCancelled()) return 1

                    val countModes = SparseIntArray()
                    // Each hole key is stored via toLong as the timestamp of its pins. A
                    // non-numeric key throws and fails the whole fetch.
                    val hole = keys.next()
                    val holeData = jsonObj.optJSONArray(hole)
                    val pinStates = ArrayList<PinState>(holeData.length())
                    for (mode in 0 until holeData.length()) {
                        if (isCancelled()) return 1

                        val pinState = PinState()
                        pinStates.add(pinState)
                        pinState.timestamp = hole.toLong()
                        // The mode is the entry's position in the hole's array; for example, the
                        // third entry gets mode 2.
                        pinState.mode = mode

                        val modeInfo = holeData.optJSONObject(mode)

                        val point = modeInfo.optJSONArray("point")
                        if (point != null) {
                            // "point" is read as [lat, lng], while each "target" pair below is
                            // read as [lng, lat].
                            pinState.centerLat = point.getDouble(0)
                            pinState.centerLng = point.getDouble(1)
                        }
                        val target = modeInfo.optJSONArray("target")
                        if (target != null) {
                            // At most three targets are read; further entries are ignored.
                            if (target.length() > 0) {
                                val t1 = target.optJSONArray(0)
                                pinState.point0Lng = t1.getDouble(0)
                                pinState.point0Lat = t1.getDouble(1)
                            }
                            if (target.length() > 1) {
                                val t2 = target.optJSONArray(1)
                                pinState.point1Lng = t2.getDouble(0)
                                pinState.point1Lat = t2.getDouble(1)
                            }
                            if (target.length() > 2) {
                                val t3 = target.optJSONArray(2)
                                pinState.point2Lng = t3.getDouble(0)
                                pinState.point2Lat = t3.getDouble(1)
                            }
                        }
                        val club = modeInfo.optJSONArray("club")
                        if (club != null) {
                            if (club.length() > 0) {
                                val o = club.get(0)
                                // Only the first club may be JSON null, which leaves value0
                                // unchanged. The second and third are cast straight to Int, so a
                                // null or non-integer there throws and fails the fetch.
                                if (o.toString() != "null") pinState.value0 = o as Int
                            }
                            if (club.length() > 1) {
                                val o = club.get(1)
                                pinState.value1 = o as Int
                            }
                            if (club.length() > 2) {
                                val o = club.get(2)
                                pinState.value2 = o as Int
                            }
                        }
                        // An entry without "gfc" gets kind 0.
                        pinState.kind = modeInfo.optInt("gfc", 0)

                        // Count how often each kind occurs for this hole.
                        val kind = pinState.kind
                        countModes.put(kind, countModes[kind, 0] + 1)

                        pinState.scale = totalMean
                    }
                    // There is one insert per hole. A hole with an empty array still inserts an
                    // empty list and counts as loaded.
                    GygDatabase.getInstance().aiHoleIndexDao().insertAll(pinStates)
                    loadedData = true
                }

                val ret = if (loadedData && loadElevation && loadDensity) {
                    val editor = PreferenceStore.getInstance().edit()
                    editor.putLong("ai_data_scorecard_id", onlineScorecardId)
                    editor.putLong("ai_data_time", System.currentTimeMillis())
                    editor.apply()
                    0
                } else 1

                return ret
            } catch (e: Exception) {
                ex = e
            }
        }

        Logger4.logError(MainActivity.TAG, "Handled - AiDataAsync:$ex", ex)
        val event = "UserId(" + UserSession.getUserId() + "), scorecardId(" + onlineScorecardId + "), error(" + ex?.message + ")"
        Analytics.GLOBAL_TRACKER.trackEvent("smartCaddie", "fetchAiData", event)

        // Only network-type messages map to 2, so the caller can tell a connectivity failure from
        // other errors reported as 1.
        val ret = if ((ex?.message ?: "").contains("No Internet connection")) 2
        else if ((ex?.message ?: "").contains("Connection timed out")) 2
        else 1

        return ret
    }

    @Throws(InterruptedException::class, ExecutionException::class, TimeoutException::class)
    fun loadDensityData(userId: Long): Boolean {
        // A null response saves nothing yet still returns true; network failures surface as the
        // declared exceptions.
        val root = ServerApi.fetchDistanceDensity(userId, tag)
        if (root != null) {
            val data = root.optJSONArray("data")

            val ids = ArrayList<DensityModel?>(data.length())
            for (i in 0 until data.length()) {
                val entry = data.optJSONObject(i)
                // Entries that fail to parse are added as null and skip the determinant step.
                val dmodel = JsonUtils.parseResponse(entry, DensityModel::class.java)
                ids.add(dmodel)
                if (dmodel != null) {
                    // The result of logDeterminants on the covariance is stored in the cholesky
                    // field before the list is cached.
                    dmodel.cholesky = DensityModelUtil.companion.logDeterminants(dmodel.cov)
                }
            }
            ObjectCache.saveIdList(ids)
        }
        return true
    }

    @Throws(InterruptedException::class, ExecutionException::class, TimeoutException::class, JSONException::class)
    fun loadElevationData(scorecard: ScorecardAPI): Boolean {
        // The whole elevation table is cleared first, then refilled hole by hole from holeIndex. A
        // hole whose response is null or lacks "data" contributes no rows.
        GygDatabase.getInstance().elevationDao().deleteAll()
        for (hole_index in scorecard.holeIndex) {
            val root = ServerApi.fetchElevation(hole_index.id, tag)
            if (root != null) {
                val data = root.optJSONObject("data") ?: continue
                Logger4.logDebug(MainActivity.TAG, "Elevation data: $data")

                val elevationKeys = data.keys()
                val elevationList = ArrayList<ElevationPoint>(data.length())
                while (elevationKeys.hasNext()) {
                    val elevationKey = elevationKeys.next()
                    val elevationValue = data.getDouble(elevationKey)
                    // Each key of the "data" object becomes one ElevationPoint paired with its
                    // double value; a non-numeric value makes getDouble throw JSONException.
                    elevationList.add(ElevationPoint(elevationKey, elevationValue))
                }
                GygDatabase.getInstance().elevationDao().insertAll(elevationList)
            }
        }
        // This always returns true when no exception escapes.
        return true
    }
}
