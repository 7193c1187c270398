/*
 * Fetches a page of rounds and builds a CustomRound for each one whose scorecard, golf course and
 * centroid coordinate are all in the same response. Par, score and hole count are added when round
 * stats exist. Device rounds then attach file details to matching server rounds, and unmatched
 * negative-id device rounds become placeholders. The merged map is sorted, recorded in UserSession
 * and turned into game list items. Otherwise a list holding one default GameListItem is returned.
 */
package org.melriria.game.async;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.melriria.game.data.model.CentroidCoordinate;
import org.melriria.game.data.model.CustomRound;
import org.melriria.game.data.model.DeviceRound;
import org.melriria.game.data.model.GameListItem;
import org.melriria.game.data.model.Golfcourse;
import org.melriria.game.data.model.Round;
import org.melriria.game.data.model.Round_Stats;
import org.melriria.game.data.model.Scorecard;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.CallbackTask;
import android.util.LongSparseArray;
import unnamed.DataCallback;
import unnamed.GolfcourseJsonParser;
import unnamed.Logger4;
import unnamed.RoundParser;
import unnamed.ServerApi;
import unnamed.UserSession;

public class UnsignedRoundsTask extends CallbackTask {

    public static final String logTag = AppUtils.getClassName(UnsignedRoundsTask.class);
    /**
     * Device rounds merged into every page this task loads.
     */
    public final ArrayList deviceRounds;
    /**
     * Serves both as the superclass log tag and as the tag for the server request.
     */
    public final String tagName;

    /**
     * integers[0] is the page and integers[1] the row count; a null element throws when unboxed,
     * outside the try below.
     */
    public ArrayList loadRounds(Integer... integers) {
        return fetchUnsignedRounds(this.deviceRounds, integers[0], integers[1], tagName);
    }

    /**
     * Same as the task path, but with no device rounds to merge.
     */
    public static ArrayList<GameListItem> fetchUnsignedRoundsFor(int page, int rowCount, String tagName) {
        return fetchUnsignedRounds(new ArrayList(), page, rowCount, tagName);
    }

    public static ArrayList fetchUnsignedRounds(ArrayList devRounds, int page, int rowCount, String tagName) {

        try {
            JSONObject response = ServerApi.fetchPagedFeed(page, rowCount, tagName);
            // Keyed by round id and keeps insertion order until sorted.
            LinkedHashMap roundToSaveMap = new LinkedHashMap();

            MyLongSparseArray roundMap = RoundParser.parseRounds(response);

            LongSparseArray scorecardMap = Scorecard.parseAll(response);
            LongSparseArray golfcourseMap = GolfcourseJsonParser.parseGolfcourses(response);
            LongSparseArray roundStatsMap = Round_Stats.parseResult(response, UserSession.getUserId());

            LongSparseArray centroidCoordinateMap = CentroidCoordinate.parseAsMapResult(response);

            // With neither server nor device rounds, nothing is built and the fallback list is
            // returned.
            if (!roundMap.isEmpty() || !devRounds.isEmpty()) {
                for (int i = 0; i < roundMap.size(); i++) {
                    Round round = (Round) roundMap.get(roundMap.keyAt(i));
                    if (round != null) {
                        CustomRound roundToSave = new CustomRound();
                        Scorecard scorecard = (Scorecard) scorecardMap.get(round.scorecardId);
                        // A round is left out when its scorecard, course or centroid coordinate is
                        // missing from the response.
                        if (scorecard != null) {
                            Golfcourse golfcourse = (Golfcourse) golfcourseMap.get(scorecard.golfcourse_id);
                            if (golfcourse != null) {
                                CentroidCoordinate centroidCoordinate = (CentroidCoordinate) centroidCoordinateMap.get(golfcourse.centroid_coordinate_id);
                                if (centroidCoordinate != null) {
                                    roundToSave.centroid_coordinate_id = centroidCoordinate.id;

                                    roundToSave.golfcourse_id = golfcourse.id;
                                    roundToSave.golfcourse_name = golfcourse.name;
                                    roundToSave.latitude = centroidCoordinate.latitude;
                                    roundToSave.longitude = centroidCoordinate.longitude;
                                    roundToSave.round_id = round.id;

                                    roundToSave.scorecard_id = scorecard.id;
                                    // Server rounds are marked signed 0, while device-only
                                    // placeholders get 1.
                                    roundToSave.signed = 0;
                                    roundToSave.user_id = UserSession.getUserId();
                                    roundToSave.validtime_start_utc_timestamp = round.validtimeStartUtcTimestamp;
                                    roundToSave.validtime_start_local_timestamp = round.validtimeStartLocalTimestamp;

                                    Round_Stats roundStats = (Round_Stats) roundStatsMap.get(round.id);
                                    // Without stats, par, score and total_holes keep CustomRound's
                                    // defaults.
                                    if (roundStats != null) {
                                        roundToSave.par = roundStats.par;
                                        roundToSave.score = roundStats.score;
                                        roundToSave.total_holes = roundStats.total_holes;
                                    }
                                    // Keyed by round id so device rounds can find their server
                                    // entry; a repeated id replaces the earlier entry.
                                    roundToSaveMap.put(roundToSave.round_id, roundToSave);
                                }
                            }
                        }
                    }
                }

                for (int k = 0; k < devRounds.size(); k++) {
                    DeviceRound deviceRound = (DeviceRound) devRounds.get(k);
                    // A match copies the device file details onto the server round.
                    CustomRound r = (CustomRound) roundToSaveMap.get(deviceRound.round_id);
                    if (r != null) {
                        r.file_name = deviceRound.file_name;
                        r.device_identifier = deviceRound.device_identifier;
                        r.data_Stream_id = deviceRound.data_Stream_id;
                        r.file_size = deviceRound.file_size;
                    } else if (deviceRound.round_id < 0) {
                        CustomRound newRound = new CustomRound();
                        newRound.round_id = deviceRound.round_id;
                        newRound.par = 0;
                        newRound.score = 0;
                        newRound.total_holes = 0;
                        newRound.golfcourse_id = 0;
                        newRound.golfcourse_name = "Unknown Golf Course";
                        newRound.signed = 1;
                        newRound.user_id = UserSession.getUserId();
                        newRound.validtime_start_local_timestamp = newRound.validtime_start_utc_timestamp = deviceRound.date_time;
                        roundToSaveMap.put(newRound.round_id, newRound);
                    }
                }

                if (!roundToSaveMap.isEmpty()) {
                    // Sorted in place before the count is taken and the items are built.
                    CustomRound.sort(roundToSaveMap);
                    // Set only when at least one round was built; otherwise earlier session values
                    // stay.
                    UserSession.unsignedRoundCount = roundToSaveMap.size();
                    UserSession.hasUnsignedRounds = true;
                    // The shared result builder turns the sorted map into list items.
                    return LoadFriendsGameDataAsync.createFriendsResult(roundToSaveMap).gameItems;
                }
            }

        } catch (Exception e) {
            // Any exception, including parse errors, falls through to the fallback list.
            Logger4.error(logTag, "Handled - fetchUnsignedRounds:" + e, e);
        }
        // The fallback holds one default GameListItem, both on failure and when no round was
        // built.
        ArrayList gameListItems = new ArrayList();
        gameListItems.add(new GameListItem());
        return gameListItems;
    }

    public UnsignedRoundsTask(ArrayList devRounds, DataCallback listener, String tagName) {
        super(listener, tagName);
        this.deviceRounds = devRounds;
        this.tagName = tagName;
    }

    @Override
    public Object doInBackground(Object[] objArr) {
        // Only the first two elements are read, each cast to Integer.
        return loadRounds((Integer) objArr[0], (Integer) objArr[1]);
    }

}
