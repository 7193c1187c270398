/*
 * Turns golf course JSON into maps keyed by course id. parseGolfcoursesByKey reads an object whose
 * numeric-string keys hold course objects. parseNearbyCourses prefers a "nearby" array and
 * otherwise reads the "golfcourse" object. On that second path it also attaches scorecard ids from
 * a "scorecard" object to courses whose scorecard has not expired.
 */
package unnamed;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import org.melriria.game.data.model.Golfcourse;
import org.melriria.game.data.model.NearByGolfCourse;
import org.melriria.game.data.model.ScoreCardInfo;
import org.melriria.game.data.model.ScorecardAPI;
import org.melriria.game.data.model.object.MyLinkedHashMap;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class GolfcourseJsonParser {

    public static final String TAG = AppUtils.getClassName(GolfcourseJsonParser.class);

    public static MyLongSparseArray<Golfcourse> parseGolfcourses(JSONObject jsonObject) {
        // The default key is "golfcourse".
        return parseGolfcoursesByKey(jsonObject, "golfcourse");
    }

    public static MyLongSparseArray<Golfcourse> parseGolfcoursesByKey(JSONObject jsonObject,
                                                                      String key) {
        MyLongSparseArray<Golfcourse> map = new MyLongSparseArray<>();
        JSONObject result = jsonObject.optJSONObject(key);

        // A missing key, or one whose value is not an object, yields an empty map.
        if (result != null) {
            Iterator<String> iterator = result.keys();
            while (iterator.hasNext()) {
                String idKey = iterator.next();
                // Non-numeric keys are skipped, and each map key comes from the parsed course's id
                // rather than from the JSON key.
                if (UnitUtils.isNumeric(idKey)) {
                    String golfcourseText = result.optJSONObject(idKey).toString();
                    Golfcourse golfcourse = JsonUtils.fromJson(golfcourseText, Golfcourse.class);
                    map.put(golfcourse.id, golfcourse);
                }
            }
        }

        return map;
    }

    public static MyLinkedHashMap<Long, Golfcourse> parseNearbyCourses(JSONObject jsonObject) {
        MyLinkedHashMap<Long, Golfcourse> golfCourseMap = new MyLinkedHashMap<>();
        JSONArray nearby = jsonObject.optJSONArray("nearby");
        // Scorecards are read only on the "golfcourse" path below, never alongside "nearby".
        if (nearby != null) {
            for (int i = 0; i < nearby.length(); i++) {
                // Each element is parsed in its own try, so a bad entry is logged and skipped
                // while the rest still load.
                try {
                    Golfcourse golfcourse = NearByGolfCourse.parseString(nearby.get(i).toString());
                    golfCourseMap.put(golfcourse.id, golfcourse);
                } catch (Exception e) {
                    Logger4.logError(TAG, "Handled - parseResultGolfcourseNearBy:" + e, e);
                }
            }
        } else {
            JSONObject golfcourses = jsonObject.optJSONObject("golfcourse");
            if (golfcourses != null) {
                Iterator<String> iterator = golfcourses.keys();
                while (iterator.hasNext()) {
                    String idKey = iterator.next();
                    if (UnitUtils.isNumeric(idKey)) {
                        String golfcourseText = golfcourses.optJSONObject(idKey).toString();
                        Golfcourse golfcourse = NearByGolfCourse.parseString(golfcourseText);
                        golfCourseMap.put(golfcourse.id, golfcourse);
                    }
                }
                // Add scorecards
                JSONObject scorecards = jsonObject.optJSONObject("scorecard");
                if (scorecards != null) {
                    Iterator<String> iteratorScorecard = scorecards.keys();
                    while (iteratorScorecard.hasNext()) {
                        String idKey = iteratorScorecard.next();
                        if (UnitUtils.isNumeric(idKey)) {
                            String scorecardText = scorecards.optJSONObject(idKey).toString();
                            ScoreCardInfo scoreCardInfo = ScoreCardInfo.parseString(scorecardText);

                            // check scorecard date must not be expired
                            try {
                                // Calendar.getTime gives the current instant; the UTC zone does
                                // not change the Date compared below.
                                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                                Date currentDate = calendar.getTime();
                                Date expiredDate;
                                // "infinity" sets the end to now, which compares equal and so
                                // always counts as valid.
                                if (scoreCardInfo.validtime_end_utc_timestamp.equals("infinity")) {
                                    expiredDate = currentDate;
                                } else {
                                    expiredDate = AppUtils.parseUtcDate(scoreCardInfo.validtime_end_utc_timestamp);
                                }
                                // An end at or after now is valid. For example, an end one hour
                                // ago gives a negative result and only logs a warning.
                                if (expiredDate.compareTo(currentDate) >= 0) {
                                    // The cast relies on every value having come from
                                    // NearByGolfCourse.parseString. A scorecard whose
                                    // golfcourse_id matches no parsed course is dropped.
                                    NearByGolfCourse nearByGolfCourse = (NearByGolfCourse) golfCourseMap.get(scoreCardInfo.golfcourse_id);
                                    if (nearByGolfCourse != null) {
                                        // Only the scorecard id is copied into a new ScorecardAPI;
                                        // the other ScoreCardInfo fields are not kept.
                                        nearByGolfCourse.scorecard = new ScorecardAPI();
                                        nearByGolfCourse.scorecard.setId(scoreCardInfo.id);
                                    }
                                } else {
                                    Logger4.logWarning(TAG, "scorecard is expired:" + scoreCardInfo.validtime_end_utc_timestamp);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                                Logger4.logWarning(TAG, "scorecard is date is wrong:" + scoreCardInfo.validtime_end_utc_timestamp);
                            }
                        }
                    }
                }
            }
        }

        return golfCourseMap;
    }

}
