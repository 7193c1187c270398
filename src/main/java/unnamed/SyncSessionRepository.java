package unnamed;

import org.melriria.game.data.model.Enums.RoundType;
import org.melriria.game.data.model.Round;
import org.melriria.game.data.model.RoundMaster;

/**
 * The session of the rounds kept for syncing with the server (round type SYNC): they are stored
 * with the user's other rounds, and this session holds the one being synced.
 */
public final class SyncSessionRepository extends RoundSessionManager {
    private static SyncSessionRepository instance;

    private long playGolfRoundId;
    private Round round;

    public static synchronized SyncSessionRepository getInstance() {
        if (instance == null) {
            instance = new SyncSessionRepository();
        }
        return instance;
    }

    @Override
    public long getPlayGolfRoundId() {
        return playGolfRoundId;
    }

    @Override
    public void setPlayGolfRoundId(long playGolfRoundId) {
        this.playGolfRoundId = playGolfRoundId;
    }

    @Override
    public Round getRound() {
        return round;
    }

    @Override
    public void setRound(Round round) {
        this.round = round;
    }

    @Override
    public long getUserId() {
        return UserSession.getUserId();
    }

    @Override
    public boolean isRoundSynced() {
        RoundMaster master = getRoundMaster();
        return master != null && master.isUploaded();
    }

    @Override
    public boolean isWalleConnected() {
        return walleMode;
    }

    @Override
    public void setWalleMode(boolean walleMode) {
        this.walleMode = walleMode;
    }

    @Override
    public boolean isHoleStarted() {
        return roundStarted;
    }

    @Override
    public RoundType getRoundType() {
        return RoundType.SYNC;
    }

    @Override
    public void setHasPendingChanges(boolean hasPendingChanges) {
        this.hasPendingChanges = hasPendingChanges;
    }
}
