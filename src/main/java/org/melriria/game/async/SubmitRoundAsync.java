package org.melriria.game.async;

import unnamed.AppUtils;

import java.util.LinkedHashMap;

import org.melriria.game.data.model.BatchAPI;
import org.melriria.game.data.model.CustomRound;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.FriendsRoundData;
import org.melriria.game.data.model.object.MyLongSparseArray;
import org.melriria.game.data.service.SyncEngineService;
import org.json.JSONObject;

import unnamed.ObjectCache;
import unnamed.ApiUrls;
import unnamed.ServerApi;
import unnamed.FeedActionListener;
import unnamed.DatabaseWriter;
import unnamed.BlobCache;
import unnamed.Logger2;
import unnamed.NetworkUtils;
import unnamed.RoundSessionManager;
import unnamed.ListenerTask;
import unnamed.ConnectionState;

/**
 * A task to sign the current round
 *
 */
public class SubmitRoundAsync extends ListenerTask<Object, Object, SubmitRoundAsync.RoundResult> {

    public static final String TAG = AppUtils.makeLogTag(SubmitRoundAsync.class);

    public enum RoundResult {
        ERROR, // the round was not uploaded due to an error
        SUCCESS, // the round was uploaded successfully
        SYNC; // the round will be uploaded once a connection is available

        public int message;

        /**
         * @return all possible round results
         */
        public static RoundResult[] all() {
            return new RoundResult[] { ERROR, SUCCESS, SYNC};
        }
    }

    public final long roundId;
    public final boolean excludeFromStats, isPrivate;
    public final String tag;

    public SubmitRoundAsync(long roundId, boolean excludeFromStats, boolean isPrivate, String tag, FeedActionListener listener) {
        super(listener, tag);
        this.roundId = roundId;
        this.excludeFromStats = excludeFromStats;
        this.isPrivate = isPrivate;
        this.tag = tag;
    }

    /**
     * Sends three requests in one batch, read back by position. Position 0 signs the round, 1
     * fetches the user's latest round list and 2 fetches the round's shot detail. Only the signing
     * decides SUCCESS; the other two only refresh local caches. Any exception leaves ERROR.
     */
    public static RoundResult uploadRound(long roundId, boolean excludeFromState, boolean isPrivate, String tag) {

        RoundResult result = RoundResult.ERROR;

        try {
            // create the round sign up request
            BatchAPI request = new BatchAPI();

            String path = ApiUrls.roundSignPath(roundId);
            JSONObject json = new JSONObject();
            // Flags are sent as 1 or 0 rather than as JSON booleans.
            json.put("is_private", isPrivate ? 1 : 0);
            json.put("exclude_from_stats", excludeFromState ? 1 : 0);
            request.addRequest(new BatchAPI.Request(BatchAPI.Request.Method.PUT, path, 0, json));

            // create the user's recent round list request
            path = ApiUrls.roundListFullPath(ConnectionState.getUserId(), 0, 1, 1);
            request.addRequest(new BatchAPI.Request(BatchAPI.Request.Method.GET, path, 1));

            // create the shot detail request
            path = ApiUrls.shotPath(roundId);
            request.addRequest(new BatchAPI.Request(BatchAPI.Request.Method.GET, path, 2));

            // send the batch
            BatchAPI.Response[] response = ServerApi.sendBatch(request, tag);

            // set result to SUCCESS if the signing was successful
            if (response[0].isSuccessful()) {
                result = RoundResult.SUCCESS;

                if (response[1].isSuccessful())
                    RoundsLoadAsync.parseResponse(response[1].getBody(),
                            ConnectionState.getUserId(), 0);

                if (response[2].isSuccessful()) {
                    long userId = ConnectionState.getUserId();
                    FriendsRoundData round = new FriendsRoundData(response[2].getBody(), roundId);
                    MyLongSparseArray<FriendsRoundData> friendsRoundList = ObjectCache.loadLongSparseArrayById(userId);
                    // The user has no cached rounds yet, so a new array is started with room for
                    // this one.
                    if (friendsRoundList == null) friendsRoundList = new MyLongSparseArray<>(1);
                    friendsRoundList.put(round.getRoundId(), round);
                    ObjectCache.saveLongSparseArrayById(friendsRoundList, userId);
                }
            }

        } catch (Exception e) {
            Logger2.error(TAG, "Handled - doInBackground:" + e, e);
        }
        return result;
    }

    /**
     * objects[0] must be the RoundSessionManager. When offline no upload is tried and the round goes
     * straight to finishSync, which reports SYNC.
     */
    @Override
    public RoundResult doInBackground(Object... objects) {

        RoundSessionManager golfRoundState = (RoundSessionManager) objects[0];
        if (NetworkUtils.isConnected()) {
            RoundResult result = SubmitRoundAsync.uploadRound(roundId, excludeFromStats, isPrivate, tag);

            // Determine if the completed round was a pre round and (if so)
            // delete the corresponding entry in the CustomerRound list
            if (result == RoundResult.SUCCESS &&
                    golfRoundState.getRoundType() == Enums.RoundType.SYNC) {

                // load the current list of custom holes; contain pre-round data
                LinkedHashMap<Long, CustomRound> customRoundList =
                        BlobCache.getBlob(LinkedHashMap.class, ConnectionState.getUserId(), "", "custom_round");

                // With no stored "custom_round" map there is nothing to remove or save.
                if (customRoundList != null) {
                    // remove the completed pre-round
                    CustomRound customRound = customRoundList.remove(golfRoundState.getRoundMaster().getPlayGolfRoundId());
                    Logger2.debug(TAG, "signRound - round deleted from CustomRound hashmap:" + customRound);
                    // save the modified LinkedHashMap to the cache file

                    DatabaseWriter bs = new DatabaseWriter();
                    // The reduced map is written back under the same "custom_round" key it was
                    // read from.
                    bs.writeMap(customRoundList, ConnectionState.getUserId(), "custom_round" );
                    bs.commit();
                }
            }

            return result;
        }
        return finishSync(golfRoundState);
    }

    /**
     * Update the round to ready to be uploaded later
     *
     * @param golfRoundState the golf round state
     * @return the sync result
     */
    public final RoundResult finishSync(RoundSessionManager golfRoundState) {
        // A round that is already SYNC only has its stored sync data updated. Any other round is
        // converted in three steps: its sync data is saved while the round master still exists,
        // then the master is deleted, then the round is finished. Either way a sync is scheduled
        // and SYNC is returned.
        if (golfRoundState.getRoundType() == Enums.RoundType.SYNC) golfRoundState.updateSyncRoundData();
        else {
            // set the round data
            golfRoundState.saveSyncRoundData();
            // delete the master
            golfRoundState.deleteRoundMaster(golfRoundState.getRoundMaster());
            // update the round state
            golfRoundState.finishRound();
        }
        // schedule sync
        SyncEngineService.schedule(Enums.RoundType.SYNC);
        return RoundResult.SYNC;
    }
}
