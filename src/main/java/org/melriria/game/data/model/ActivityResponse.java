/*
 * Holds one page of activity feed results together with the rounds, golf courses and challenges
 * they refer to, plus result-set info. parseResponse builds it from one JSON response. addFeeds
 * then merges later pages into an existing instance, appending their activities and adding their
 * lookup maps.
 */
package org.melriria.game.data.model;

import java.io.Serializable;

import org.melriria.game.data.model.object.MyLongSparseArray;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.GolfcourseJsonParser;
import unnamed.Logger4;
import unnamed.RoundParser;

public class ActivityResponse extends LazyParcelable implements Serializable {

    private static final long serialVersionUID = -3870370970768359739L;

    public static final String TAG = AppUtils.getClassName(ActivityResponse.class);

    public static final Creator<ActivityResponse> CREATOR = new Creator<ActivityResponse>(ActivityResponse.class);

    public ActivityFeed[] activities;

    public MyLongSparseArray<Round> rounds;
    public MyLongSparseArray<Golfcourse> golfCourses;
    public MyLongSparseArray<Challenge> challenges;
    public ResultSetInfo setInfo;

    public static ActivityResponse parseResponse(JSONObject response) {
        final ActivityResponse resp = new ActivityResponse();
        resp.activities = ActivityFeed.parseAllResponse(response);
        // Lookup maps are parsed only when at least one activity exists; otherwise rounds,
        // golfCourses and challenges stay null.
        if (resp.activities.length > 0) {
            // Any exception here is logged and swallowed. Maps assigned before the failure keep
            // their values, later ones stay null, and setInfo is still parsed.
            try {
                resp.rounds = RoundParser.parseRounds(response);
                resp.golfCourses = GolfcourseJsonParser.parseGolfcourses(response);
                resp.challenges = Challenge.parseAll(response);
                // For a lone type-1104 activity, its round is found by context.round_id, and that
                // round's golfcourseId selects the golf course. A null context or map raises an
                // exception that the catch below handles.
                if (resp.activities.length == 1 && resp.activities[0].type == 1104) {

                    final Round r = resp.rounds.get(resp.activities[0].context.round_id);
                    if (null != r) {
                        resp.activities[0].context.golf_course = resp.golfCourses.get(r.golfcourseId);
                    }

                }

            } catch (Exception e) {
                Logger4.logError(TAG, "Handled - parseResponse:" + e, e);
            }
        }

        // Runs whether or not any activities were found.
        resp.setInfo = ResultSetInfo.parseResponse(response);
        return resp;
    }

    /**
     * Merges another page into this one; a null argument changes nothing. When a field here is
     * null, the other page's array or map is taken by reference, so later merges into it also
     * change the other page's map.
     */
    public void addFeeds(ActivityResponse other) {
        if (null == other) {
            return;
        }

        if (null != other.activities) {
            if (null == activities) {
                activities = other.activities;
            } else {
                // The other page's activities go after the existing ones.
                activities = (ActivityFeed[]) AppUtils.concatArrays(activities, other.activities, ActivityFeed.class);
            }
        }
        if (null != other.rounds) {
            if (null == rounds) {
                rounds = other.rounds;
            } else {
                rounds.addAll(other.rounds);
            }
        }
        if (null != other.golfCourses) {
            if (null == golfCourses) {
                golfCourses = other.golfCourses;
            } else {
                golfCourses.addAll(other.golfCourses);
            }
        }
        if (null != other.challenges) {
            if (null == challenges) {
                challenges = other.challenges;
            } else {
                challenges.addAll(other.challenges);
            }
        }
        if (null != other.setInfo) {
            // Replaced rather than merged, so setInfo describes the most recently added page.
            setInfo = other.setInfo;
        }
    }

}
