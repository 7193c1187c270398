/*
 * Loads a course's scorecard from the network, checks that the reply belongs to the requested
 * scorecard id, and parses its polygons and pin positions. The constructor map supplies all
 * inputs, and doInBackground simply runs fetchAndSavePolygons. When is_fetch_polygons is false, it
 * starts a new live round and stores the round master, equipment, scorecard, course, polygons,
 * pins and tee attributes. Otherwise it writes only polygons and pins under the current round id.
 * The result holds either the new RoundMaster or an error message string.
 */
package unnamed

import org.melriria.game.MelriRiaApplication
import org.melriria.game.R
import org.melriria.game.data.model.Challenge
import org.melriria.game.data.model.Enums
import org.melriria.game.data.model.NearByGolfCourse
import org.melriria.game.data.model.PinPositionAPI
import org.melriria.game.data.model.PolygonAPI
import org.melriria.game.data.model.RoundMaster
import org.melriria.game.data.model.ScorecardAPI
import org.melriria.game.data.model.TeesAttribute
import org.melriria.game.data.model.UserEquipmentClubTagAPI

class GetPolygonsTask(map: HashMap<String, Any>,
                          taskName: String,
                         lm: DataCallback? = null)
    : CallbackTask<Any?, Any?>(lm, taskName) {
    /**
     * Each value is cast from the map when the object is built, so a key holding the wrong type
     * throws here. Missing keys give null or the stated default.
     */
    val course: NearByGolfCourse? = map["course"] as NearByGolfCourse?
    val equipment: UserEquipmentClubTagAPI? = map["equipment"] as UserEquipmentClubTagAPI?
    val challenge: Challenge? = map["challenge"] as Challenge?
    val scorecard: ScorecardAPI? = map["scorecard"] as ScorecardAPI?
    val fetchPolygons = map["is_fetch_polygons"] as Boolean? ?: false
    /**
     * Only used as the hole stored in the new round master.
     */
    val holeSelected = map["hole_selected"] as Int? ?: 0
    val server = map["server"] as Boolean? ?: false
    /**
     * The tee box number starts at one, so 0 means none was chosen and empty tee attributes are
     * saved.
     */
    val teeBox = map["tee_box"] as Int? ?: 0
    val networkTag = map["network_tag"] as String? ?: AppUtils.makeLogTag(GetPolygonsTask::class.java)

    override fun doInBackground(vararg params: Any?): RoundMasterResult {
        return fetchAndSavePolygons()
    }

    fun fetchAndSavePolygons(): RoundMasterResult {
        val ctx = MelriRiaApplication.getInstance()
        val course = this.course
        val scoreCard = course?.scorecard

        // The course's own scorecard supplies the id to fetch, while the map's scorecard is the
        // one saved later, so both must be present.
        if (course == null || scoreCard == null || scorecard == null) return RoundMasterResult(ctx.getString(R.string.issue_loading_data))

        val scorecardId = scoreCard.id
        // A thrown exception becomes an error result carrying its message, and a null reply gives
        // the generic loading error.
        val resp = try {
            ScorecardFetcher(scorecardId, networkTag).call()
        } catch (e: Exception) {
            return RoundMasterResult(e.message ?: ctx.getString(R.string.issue_loading_data))
        } ?: return RoundMasterResult(ctx.getString(R.string.issue_loading_data))

        val id = resp.optLong("scorecard_id")

        // A reply for any other scorecard is rejected before anything is parsed or written.
        if (id != scoreCard.id) return RoundMasterResult(ctx.getString(R.string.issue_loading_data))

        val polygonAPI = PolygonAPI.parseResult(resp, id)
        val pinAPI = PinPositionAPI.parseResponse(resp, id)

        if (fetchPolygons.not()) {
            //persist round
            Logger4.debug(AppUtils.makeLogTag(GetPolygonsTask::class.java), "GetPolygonsAsync.saveInToDB(polygonAPI):" + polygonAPI)
            // The round id is the current time in milliseconds, re-read until it is non-zero.
            var currentRoundId = 0L
            while (true) {
                currentRoundId = System.currentTimeMillis()
                if (currentRoundId != 0L) break
            }

            val dbInstance = DatabaseManager.getInstance()
            val pgrm = RoundMaster(currentRoundId, course.id, false, false, false, holeSelected.toLong(), server, Enums.RoundType.LIVE)
            if (challenge != null) pgrm.challengeId = challenge.id
            Logger4.debug(AppUtils.makeLogTag(GetPolygonsTask::class.java), "GetPolygonsAsync.saveInToDB(pgrm):" + pgrm)
            Logger4.debug(AppUtils.makeLogTag(GetPolygonsTask::class.java), "GetPolygonsAsync.saveInToDB(challenge):" + (challenge ?: ""))

            // create the round and all relevant tables, now

            dbInstance.setCurrentRoundId(currentRoundId)
            // The current round id is set before the round tables are cleared and the new master
            // is saved.
            dbInstance.clearRoundTables()
            dbInstance.saveRoundMaster(pgrm)

            try {
                // For example, tee box 2 picks index 1. A null entry falls back to empty
                // attributes, and a number past the list end throws into the catch below.
                val teeAttr = if (scorecard.scorecardTeesAttribute.size > 0 && teeBox > 0) {
                    val tees = scorecard.scorecardTeesAttribute
                    tees[teeBox - 1] ?: TeesAttribute()
                } else TeesAttribute()

                // Every item is queued on one writer and stored together by the single commit.
                DatabaseWriter().let { md ->
                    equipment?.let { md.put(it, UserSession.getUserId(), UserSession.getUserId().toString()) }
                    md.put(scorecard, UserSession.getUserId(), course.id.toString()) // insert scorecardAPI
                    md.put(course, UserSession.getUserId(), course.id.toString())

                    polygonAPI.let {
                        for (i in 0 until it.size()) {
                            val key = it.keyAt(i)
                            val polygons = it.get(key)
                            // The key joins the course id and the polygon key with a dash, e.g.
                            // course 12 with key 3 gives "12-3".
                            md.put(polygons, UserSession.getUserId(), course.id.toString() + "-" + key)
                        }
                    }

                    md.put(pinAPI, UserSession.getUserId(), course.id.toString())
                    md.put(teeAttr, UserSession.getUserId(), course.id.toString())

                    md.commit()
                }

                return RoundMasterResult(pgrm)
            } catch (e: Exception) {
                Logger4.error(AppUtils.makeLogTag(GetPolygonsTask::class.java), "Handled - doInBackground:" + e, e)
            }
        } else {
            // persist polygons to round
            val dbInstance = DatabaseManager.getInstance()
            // This branch never returns a round, so even after a successful commit the caller
            // receives the error result at the end.
            DatabaseWriter().let { md ->
                polygonAPI.let {
                    for (i in 0 until it.size()) {
                        val key = it.keyAt(i)
                        val polygons = it.get(key)
                        // Here the round id and the polygon key are joined with no separator, so
                        // round 42 with key 3 gives "423".
                        md.put(polygons, UserSession.getUserId(), dbInstance.getCurrentRoundId().toString() + "" + key)
                    }
                }
                md.put(pinAPI, UserSession.getUserId(), dbInstance.getCurrentRoundId().toString())
                md.commit()
            }
        }

        // reached whenever no new round was returned above
        return RoundMasterResult(ctx.getString(R.string.issue_loading_data))
    }

}
