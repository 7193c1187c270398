/*
 * Loads the current user's rounds from the server, caches them, merges in locally synced rounds,
 * and turns the sorted map into list rows and map markers. buildResult also serves the cache-only
 * task, so both paths produce the same row layout. Without a connection the task returns null, and
 * on any failure it returns an empty result.
 */
package org.melriria.game.async;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Locale;

import org.melriria.game.data.model.CustomRound;
import org.melriria.game.data.model.GameListItem;
import org.melriria.game.data.model.MapMarkerOption;

import unnamed.AppUtils;
import unnamed.CallbackTask;
import unnamed.DataCallback;
import unnamed.UserSession;
import unnamed.Logger4;
import unnamed.NetworkUtils;
import unnamed.ObjectCache;
import unnamed.UnitUtils;

public class LoadFriendsGameDataAsync extends CallbackTask<Long, LoadFriendsGameDataAsync.FriendsGameResult> {
    public static final String logTag = AppUtils.getClassName(LoadFriendsGameDataAsync.class);

    /**
     * gameItems starts empty, and markersOp stays null unless buildResult finds rounds.
     */
    public static class FriendsGameResult {
        public ArrayList<GameListItem> gameItems = new ArrayList<>();
        public MapMarkerOption[] markersOp;
    }

    /**
     * Walks the rounds from the last map entry to the first and keeps only those owned by user_id,
     * adding one marker for each.
     */
    public static FriendsGameResult buildResult(LinkedHashMap<Long, CustomRound> customRounds, long user_id, String pictureLink) {
        FriendsGameResult toReturn = new FriendsGameResult();
        if (!(customRounds == null || customRounds.isEmpty())) {
            ArrayList<MapMarkerOption> mapOptions = new ArrayList<>();
            CustomRound cRound = null;
            ArrayList<CustomRound> userRounds = new ArrayList<>(customRounds.values());
            String lastDate = "";
            ListIterator<CustomRound> litr = userRounds.listIterator(userRounds.size());
            while (litr.hasPrevious()) {
                cRound = litr.previous();
                if (cRound.user_id == user_id) {
                    long round_id = cRound.round_id;
                    long course_id = cRound.golfcourse_id;
                    int score_diff = cRound.score - cRound.par;
                    String course_name = cRound.golfcourse_name;
                    String filename = cRound.file_name;
                    long data_stream_id = cRound.data_Stream_id;
                    long file_size = cRound.file_size;
                    boolean signed = cRound.signed == 1;
                    boolean shared = !TextUtils.isEmpty(filename);
                    long startTime = UnitUtils.parseUtcToMillis(cRound.validtime_start_utc_timestamp);
                    // The day of the month is formatted alone to get its ordinal suffix, which is
                    // then quoted into the full pattern. The formatted date therefore splits on
                    // spaces into four parts: weekday, day with suffix, month and year.
                    String extension = UnitUtils.ordinalSuffix((int) UnitUtils.parseCgToLong(new SimpleDateFormat("d", Locale.US).format(new Date(startTime))));
                    SimpleDateFormat sdf = new SimpleDateFormat("EEEE d'" + extension + "' MMMM yyyy", Locale.US);
                    String date = sdf.format(new Date(startTime));
                    String[] parts = date.split(" ");
                    String day = parts[0] + " " + parts[1];
                    String dateString = parts[2] + " " + parts[3];
                    // Rows are grouped by month and year. When these change from the previous kept
                    // round, a header row (first argument 1) is added ahead of the round's normal
                    // row (0), so a month with three rounds gives four rows.
                    boolean addDate = !lastDate.contentEquals(dateString);
                    toReturn.gameItems.add(new GameListItem(addDate ? 1 : 0, dateString, day, course_name, score_diff, round_id, course_id, cRound.total_holes, user_id, pictureLink, signed, shared, filename, data_stream_id, file_size, date, startTime, cRound.playGolfRoundId != 0));
                    if (addDate) {
                        lastDate = dateString;
                        toReturn.gameItems.add(new GameListItem(0, lastDate, day, course_name, score_diff, round_id, course_id, cRound.total_holes, user_id, pictureLink, signed, shared, filename, data_stream_id, file_size, date, startTime, cRound.playGolfRoundId != 0));
                    }
                    mapOptions.add(new MapMarkerOption(round_id, cRound.latitude, cRound.longitude));
                }
            }
            toReturn.markersOp = mapOptions.toArray(new MapMarkerOption[mapOptions.size()]);
        } else {
            // A null or empty map gives one default row and leaves markersOp null.
            GameListItem item = new GameListItem();
            toReturn.gameItems.add(item);
        }
        return toReturn;
    }

    public static FriendsGameResult createFriendsResult(LinkedHashMap<Long, CustomRound> userRoundsMap) {
        return buildResult(userRoundsMap, UserSession.getUserId(), UserSession.getFirstName());
    }

    public LoadFriendsGameDataAsync(DataCallback listener) {
        super(listener, logTag);
    }

    @Override
    public FriendsGameResult doInBackground(Long... params) {
        FriendsGameResult v2 = null;
        if (!NetworkUtils.isConnected()) {
            return null;
        }
        try {
            LinkedHashMap<Long, CustomRound> customRounds = RoundsLoadAsync.fetchRoundsWithoutCallback(params);
            if (!customRounds.isEmpty()) {
                // Only the server rounds are saved, before the synced rounds are merged in. An
                // empty fetch leaves the existing cache untouched.
                ObjectCache.saveLinkedHashMap(customRounds, params[3]);
            }
            LinkedHashMap<Long, CustomRound> userRounds = RoundsLoadAsync.getSyncRounds(UserSession.getUserId());
            if (!userRounds.isEmpty()) {
                CustomRound.addAll(customRounds, userRounds);
            }
            CustomRound.sort(customRounds);
            v2 = createFriendsResult(customRounds);
        } catch (Exception e) {
            Logger4.exception(logTag, "Handled - LoadFriendsGameData:" + e, e);
        }
        // A failure returns an empty result rather than null, so callers see null only when
        // offline.
        return v2 == null ? new FriendsGameResult() : v2;
    }
}
