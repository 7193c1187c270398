/*
 * Loads a user's stats series in one server call and splits the response into overall stats, the
 * stats under the stats_user_10 key, best stats and round history. Any failure yields null rather
 * than a partial result.
 */
package org.melriria.game.async;

import org.melriria.game.data.model.RoundOverAllStats;
import org.melriria.game.data.model.User_Stats;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.CallbackTask;
import unnamed.DataCallback;
import unnamed.Logger4;
import unnamed.RoundParser;
import unnamed.ServerApi;
import unnamed.UserStatsParser;

public class UserStatsLoadAsync extends CallbackTask<Long, UserStatsLoadAsync.UserStatsResult> {
    public static final String logTag = AppUtils.makeLogTag(UserStatsLoadAsync.class);
    public final String tag;

    public UserStatsLoadAsync(DataCallback callback, String tag) {
        // The caller's tag serves both as the task's log tag and as the request tag; logTag is
        // used only for error logging.
        super(callback, tag);
        this.tag = tag;
    }

    public UserStatsResult loadResult(Long... longs) {
        try {
            final long userId = longs[0];
            final JSONObject response = ServerApi.loadSeriesStats(userId, tag);
            final UserStatsResult result = new UserStatsResult();
            result.rounds = RoundParser.parseHistory(response, userId);
            result.items = UserStatsParser.parseBestStats(response);
            result.recentStats = UserStatsParser.parseStatsByKey(response, "stats_user_10");
            result.overallStats = UserStatsParser.parseStatsByKey(response, "stats_user");

            // The parsed round history is reversed in place, so the list runs opposite to the
            // order the parser returns.
            Collections.reverse(result.rounds);
            return result;
        } catch (Exception e) {
            Logger4.logError(logTag, "Handled - parseResult:" + e, e);
        }

        return null;
    }

    @Override
    public UserStatsResult doInBackground(Long... params) {
        return loadResult(params);
    }

    /**
     * Fields are set only by loadResult; an instance created directly has all of them null.
     */
    public static class UserStatsResult {
        public ArrayList<User_Stats> overallStats;
        public ArrayList<User_Stats> recentStats;
        public ArrayList<User_Stats> items;
        public ArrayList<RoundOverAllStats> rounds;
    }
}
