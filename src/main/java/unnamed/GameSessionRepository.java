package unnamed;

import java.util.HashMap;
import java.util.Map;

import org.melriria.game.data.model.Enums.RoundType;
import org.melriria.game.data.model.Round;
import org.melriria.game.data.model.RoundMaster;

/**
 * One session per user for rounds edited after play (round type POST): the user's stored rounds,
 * and the round being edited.
 */
public final class GameSessionRepository extends RoundSessionManager {
    private static final Map<Long, GameSessionRepository> SESSIONS = new HashMap<>();

    private final long userId;
    private long playGolfRoundId;
    private Round round;

    private GameSessionRepository(long userId) {
        this.userId = userId;
    }

    public static synchronized GameSessionRepository getInstance(long userId) {
        GameSessionRepository session = SESSIONS.get(userId);
        if (session == null) {
            session = new GameSessionRepository(userId);
            SESSIONS.put(userId, session);
        }
        return session;
    }

    public static GameSessionRepository getSession(long userId) {
        return getInstance(userId);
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
        return userId;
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
        return RoundType.POST;
    }

    @Override
    public void setHasPendingChanges(boolean hasPendingChanges) {
        this.hasPendingChanges = hasPendingChanges;
    }

    /** Forgets the round being edited (not its stored rows). */
    public void clear() {
        roundMaster = null;
        shotList = null;
        round = null;
        playGolfRoundId = 0;
        initialized = false;
        dataSaved = false;
        hasPendingChanges = false;
        syncInProgress = false;
        clearListeners();
    }
}
