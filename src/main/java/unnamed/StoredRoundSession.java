package unnamed;

import org.melriria.game.data.model.Round;
import org.melriria.game.data.model.RoundMaster;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * What the round sessions (LIVE, POST and SYNC) share: the round they hold and the state that
 * RoundSessionManager keeps for them. Each says whose rounds and which round type it holds.
 */
public abstract class StoredRoundSession extends RoundSessionManager {
    protected long playGolfRoundId;
    protected Round round;

    @Override
    public long getPlayGolfRoundId() {
        return playGolfRoundId;
    }

    @Override
    public void setPlayGolfRoundId(long playGolfRoundId) {
        if (playGolfRoundId != this.playGolfRoundId) {
            // The last round's cached shots are dropped once the writes queued for them are done, so
            // that they are neither read as this round's nor lost.
            FutureTask<Void> drop = new FutureTask<>(this::clearShotList, null);
            DATABASE_EXECUTOR.execute(drop);
            try {
                drop.get();
            } catch (InterruptedException | ExecutionException e) {
                Logger2.error(TAG, "Handled - setPlayGolfRoundId:" + e, e);
            }
        }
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
    public void setHasPendingChanges(boolean hasPendingChanges) {
        this.hasPendingChanges = hasPendingChanges;
    }
}
