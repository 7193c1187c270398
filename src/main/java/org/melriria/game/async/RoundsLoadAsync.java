/*
 * Loads a page of a user's rounds, from the server when possible and from cached JSON otherwise,
 * and turns it into a map from round id to CustomRound. Parameters arrive as Longs in the order
 * page, page size, order, user id. Parsing joins each round to its scorecard, course and centroid
 * coordinate. For page 0 it also writes the parsed parts and the result map to the object cache.
 * For the signed-in user, locally stored rounds from the blob cache are then merged in and the
 * whole map is sorted again.
 */
package org.melriria.game.async;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.melriria.game.data.model.CentroidCoordinate;
import org.melriria.game.data.model.CustomRound;
import org.melriria.game.data.model.Golfcourse;
import org.melriria.game.data.model.ResultSetInfo;
import org.melriria.game.data.model.Round;
import org.melriria.game.data.model.Round_Stats;
import org.melriria.game.data.model.Scorecard;
import org.melriria.game.data.model.User_Stats;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.CallbackTask;
import unnamed.BlobCache;
import android.util.LongSparseArray;
import unnamed.DataCallback;
import unnamed.GolfcourseJsonParser;
import unnamed.Logger4;
import unnamed.MathUtils;
import unnamed.ObjectCache;
import unnamed.RoundParser;
import unnamed.ServerApi;
import unnamed.UserSession;
import unnamed.UserStatsParser;

public class RoundsLoadAsync extends CallbackTask<Long, LinkedHashMap> {
    public static final String logTag = AppUtils.makeLogTag(RoundsLoadAsync.class);

    /**
     * Sync rounds exist only for the signed-in user; for anyone else, or when no blob is stored,
     * an empty map is returned so callers can merge without null checks.
     */
    public static LinkedHashMap getSyncRounds(long userId) {
        if (userId != UserSession.getUserId()) {
            return new LinkedHashMap(0);
        }

        LinkedHashMap syncRounds = BlobCache.getBlob(LinkedHashMap.class, userId, "", "custom_round");
        if (syncRounds == null) {
            return new LinkedHashMap(0);
        }

        // Debug text only; it is not logged.
        new StringBuilder().append("getSyncRounds: rounds size:").append(syncRounds.size());
        return syncRounds;
    }

    public static LinkedHashMap parseResponse(JSONObject response, long userId, int loadedPage) throws JSONException {
        // A null response, such as an empty cache, returns an empty map and saves nothing.
        if (response == null) {
            return new LinkedHashMap();
        }

        MyLongSparseArray rounds = RoundParser.parseRounds(response);
        LongSparseArray scorecards = Scorecard.parseAll(response);
        MyLongSparseArray courses = GolfcourseJsonParser.parseGolfcourses(response);
        MyLongSparseArray stats = Round_Stats.parseResult(response, userId);
        ArrayList<User_Stats> userStats = UserStatsParser.parseUserStats(response);
        LongSparseArray coordinates = CentroidCoordinate.parseAsMapResult(response);

        LinkedHashMap<Long, CustomRound> roundsMap = new LinkedHashMap<>();

        // Only the signed-in user's stats are cached, taken from the first entry of the parsed
        // list.
        if (userId == UserSession.getUserId() && !userStats.isEmpty()) {
            ObjectCache.saveUserStats(userStats.get(0));
        }

        Logger4.logDebug(logTag, "parseResponse - counts" + rounds.size() +
                ":" + scorecards.size() +
                ":" + courses.size() +
                ":" + stats.size() +
                ":" + userStats.size() +
                ":" + coordinates.size()
        );

        // Returning here skips the other page 0 saves; the list of rounds is saved empty, so a round
        // deleted on the server (the last one) is no longer listed from the cache.
        if (rounds.size() < 1) {
            if (loadedPage == 0) {
                ObjectCache.saveLinkedHashMap(roundsMap, userId);
            }
            return roundsMap;
        }

        if (loadedPage == 0) {
            ObjectCache.saveHashFriendRoundList(rounds, userId);
            ObjectCache.saveLongSparseArrayWithKey(stats, userId);
            ObjectCache.saveFriendRoundList(courses, userId);
        }

        // Iterates by key position. A round is dropped if any link in the chain round, scorecard,
        // course, centroid coordinate is missing; a missing Round_Stats only leaves par, score and
        // holes unset.
        for (int i = 0; i < rounds.size(); i++) {
            final Round round = (Round) rounds.get(rounds.keyAt(i));
            if (round == null) {
                continue;
            }

            final CustomRound subRound = new CustomRound();

            final Scorecard scorecard = (Scorecard) scorecards.get(round.scorecardId);
            if (scorecard == null) {
                continue;
            }

            final Golfcourse course = (Golfcourse) courses.get(scorecard.golfcourse_id);
            if (course == null) {
                continue;
            }

            final CentroidCoordinate centroidCoordinate = (CentroidCoordinate) coordinates.get(course.centroid_coordinate_id);
            if (centroidCoordinate == null) {
                continue;
            }

            subRound.centroid_coordinate_id = centroidCoordinate.id;
            subRound.golfcourse_id = course.id;
            subRound.golfcourse_name = course.name;
            subRound.latitude = centroidCoordinate.latitude;
            subRound.longitude = centroidCoordinate.longitude;
            subRound.round_id = round.id;
            subRound.scorecard_id = scorecard.id;
            subRound.signed = 1;
            // Every round gets the same longest drive, taken from the first parsed user stats
            // entry.
            if (!userStats.isEmpty()) {
                subRound.longest_drive_distance = userStats.get(0).longest_drive_distance;
            }
            subRound.user_id = userId;
            subRound.validtime_start_utc_timestamp = round.validtimeStartUtcTimestamp;
            subRound.validtime_start_local_timestamp = round.validtimeStartLocalTimestamp;

            final Round_Stats roundStats = (Round_Stats) stats.get(round.id);
            if (roundStats != null) {
                subRound.par = roundStats.par;
                subRound.score = roundStats.score;
                subRound.total_holes = roundStats.total_holes;
            }

            // Keyed by round id, so a repeated id keeps the last round seen but stays at its first
            // insertion position.
            roundsMap.put(subRound.round_id, subRound);
        }

        // The map is sorted before the page 0 save, so the cached map holds the sorted order.
        if (!roundsMap.isEmpty()) {
            CustomRound.sort(roundsMap);

            if (loadedPage == 0) {
                ObjectCache.saveLinkedHashMap(roundsMap, userId);
            }
        }

        return roundsMap;
    }

    /**
     * Page, size and order are narrowed to int. They and the user id are read outside the try, so
     * too few params throw to the caller. A null task skips progress publishing.
     */
    public static LinkedHashMap fetchRounds(RoundsLoadAsync task, Long... params) {
        final int loadedPage = MathUtils.toInt(params[0]);
        final int perPage = MathUtils.toInt(params[1]);
        final int orderBy = MathUtils.toInt(params[2]);
        final long userId = params[3];

        try {
            final JSONObject response = ServerApi.fetchScorecardRange(userId, loadedPage, perPage, orderBy, logTag);
            if (task != null) {
                task.publishProgress(ResultSetInfo.parseResponse(response));
            }

            // Only a page 0 response is written to the cache here, keyed by user id alone; a null
            // response falls back to that cached JSON, parsed as the requested page.
            if (response != null) {
                if (loadedPage == 0) {
                    ObjectCache.saveJsonObjectById(response, userId);
                }
            } else {
                return parseResponse(ObjectCache.loadJsonObjectByKey(userId), userId, loadedPage);
            }

            return parseResponse(response, userId, loadedPage);
        } catch (Exception e) {
            Logger4.logError(logTag, "Handled - fetchRounds:" + e, e);
        }

        // fallback
        try {
            // Any failure above, including one in parsing, retries from the cached JSON; if that
            // fails too, the result is an empty map, never null.
            return parseResponse(ObjectCache.loadJsonObjectByKey(userId), userId, loadedPage);
        } catch (Exception e) {
            Logger4.logError(logTag, "Handled - fetchRounds:" + e, e);
        }

        return new LinkedHashMap();
    }

    public LinkedHashMap loadRounds(Long... params) {
        try {
            // A params array shorter than four throws here, and the task returns null.
            long userId = params[3];
            LinkedHashMap roundsResult = fetchRounds(this, params);

            // process syncRounds
            LinkedHashMap syncRounds = getSyncRounds(userId);
            if (!syncRounds.isEmpty()) {
                // Sync rounds are added to whatever page was fetched, and the combined map is then
                // sorted again.
                CustomRound.addAll(roundsResult, syncRounds);
                CustomRound.sort(roundsResult);
            }

            return roundsResult;
        } catch (Exception e) {
            Logger4.logError(logTag, "Handled - LoadRoundsAsync.doInBackground:" + e, e);
        }

        return null;
    }

    public RoundsLoadAsync(DataCallback callback) {
        super(callback, logTag);
    }

    /**
     * Works the same as a task run, but without progress updates and without merging sync rounds.
     */
    public static LinkedHashMap<Long, CustomRound> fetchRoundsWithoutCallback(Long... params) {
        return fetchRounds(null, params);
    }

    @Override
    public LinkedHashMap doInBackground(Long... params) {
        return loadRounds(params);
    }
}
