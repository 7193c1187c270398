package unnamed;

import java.util.HashMap;
import java.util.Map;

import org.melriria.game.data.model.Enums.RoundType;

/**
 * One session per user for rounds edited after play (round type POST): the user's stored rounds,
 * and the round being edited.
 */
public final class GameSessionRepository extends StoredRoundSession {
    private static final Map<Long, GameSessionRepository> SESSIONS = new HashMap<>();

    private final long userId;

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
    public long getUserId() {
        return userId;
    }

    @Override
    public RoundType getRoundType() {
        return RoundType.POST;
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
