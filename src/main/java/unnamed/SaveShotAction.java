package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Date;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.melriria.game.MelriRiaApplication;
import org.melriria.game.action.base.ActionOutdatedExeption;
import org.melriria.game.action.base.InvalidEventStateException;
import org.melriria.game.data.model.RoundMaster;

/**
 * Saves one shot that a medallion reported (MedallionConnectionKeeper) to the round on the server:
 * the shot as ShotDataUpload.buildShotJson frames it, posted to the round's shot list
 * (ApiUrls.shotUrl) under the round's server id (a round played on the phone that has none yet is created there first). Waits for the network like the other uploads; a failed post is tried again a
 * minute later, up to three failed answers.
 */
public class SaveShotAction extends TimedAction {

    static final long serialVersionUID = 100L;

    public static final transient String TAG = AppUtils.makeLogTag(SaveShotAction.class);

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final transient BluetoothDevice device;
    private final CoordinateUtil shot;
    private final long userId;
    private final long roundId;
    private final long clubId;
    private final long clubTypeId;
    private final long medallionId;
    private final String sessionId;
    private int retryCount;

    public SaveShotAction(BluetoothDevice device, CoordinateUtil shot, long userId, long roundId, long clubId,
                          long clubTypeId, long medallionId, String sessionId) {
        super("network_state");
        this.device = device;
        this.shot = shot;
        this.userId = userId;
        this.roundId = roundId;
        this.clubId = clubId;
        this.clubTypeId = clubTypeId;
        this.medallionId = medallionId;
        this.sessionId = sessionId;
        Logger4.logInfo(TAG, "EMIT shot = " + shot + " round = " + roundId + " club = " + clubId + " medallion = " + medallionId);
    }

    public CoordinateUtil getShot() {
        return shot;
    }

    public long getRoundId() {
        return roundId;
    }

    /** The shot as the server's shot list takes it. */
    public JSONObject toJson() throws org.json.JSONException {
        JSONObject json = ShotDataUpload.buildShotJson(shot, userId, roundId, clubId, clubTypeId, UUID);
        json.put("round_id", roundId);
        json.put("medallion_id", medallionId);
        if (sessionId != null) {
            json.put("session_id", sessionId);
        }
        return json;
    }

    @Override
    public void validate() throws ActionOutdatedExeption {
        // a shot without a place cannot be shown on the map: nothing to save
        if (shot == null || shot.getLocation() == null) {
            throw new ActionOutdatedExeption("shot without location: " + shot);
        }
        super.validate();
    }

    @Override
    public void execute2() {
        if (!hasNetworkConnection()) {
            setNextAction(this);
            throw new InvalidEventStateException("No available internet connection");
        }
        setNextAction(null);
        try {
            long serverRoundId = serverRoundId();
            if (serverRoundId == 0) {
                // the round is not on the server yet: a round that only the medallion's shots fill has no upload of its own
                serverRoundId = createRound();
            }
            RequestBody body = RequestBody.create(JSON, toJson().put("round_id", serverRoundId).toString());
            Response response = new UploadRequest(body, ApiUrls.shotUrl(serverRoundId)).execute();
            try {
                if (response.isSuccessful()) {
                    Logger4.logInfo(TAG, "shot saved: " + shot);
                    return;
                }
            } finally {
                response.close();
            }
            retryCount++;
            Logger4.logError(TAG, "shot not saved, answer " + response.code() + ", retry = " + retryCount);
            if (retryCount < 3) {
                setNextAction(new DelayedAction(this, new Date(System.currentTimeMillis() + 60 * 1000L)));
            }
        } catch (Exception e) {
            retryCount++;
            Logger4.logException(TAG, "shot not saved, retry = " + retryCount, e);
            setNextAction(new DelayedAction(this, new Date(System.currentTimeMillis() + 60 * 1000L)));
        }
    }

    /**
     * The medallion's round is the round played on the phone (DeviceStateManager keeps its play
     * round id, RemyTaggingActivity): its id on the server, 0 while it has none; an id that is no
     * play round is the server's own.
     */
    private long serverRoundId() {
        RoundMaster played = DatabaseManager.getInstance().loadRoundMasterCollection(userId).getPlayGolfRound(roundId);
        return played == null ? roundId : played.getRoundId();
    }

    /** Creates the round that the phone plays on the server (its course's scorecard) and keeps its id there. */
    private long createRound() throws Exception {
        RoundSessionManager session = DatabaseManager.getInstance();
        RoundMaster played = session.getRoundMaster();
        if (played == null || played.getPlayGolfRoundId() != roundId) {
            throw new IllegalStateException("round " + roundId + " is not played on the phone");
        }
        if (played.getRoundId() == 0) { // the stored round may not have it yet
            played.setRound_id(ServerApi.createRoundRecord(new JSONObject().put("scorecard_id", session.getScorecardApi().getId()), TAG).getLong("id"));
            session.saveRoundMaster(played);
        }
        return played.getRoundId();
    }

    public final boolean hasNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) MelriRiaApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
