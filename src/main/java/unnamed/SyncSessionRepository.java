package unnamed;

import org.melriria.game.data.model.Enums.RoundType;

/**
 * The session of the rounds kept for syncing with the server (round type SYNC): they are stored
 * with the user's other rounds, and this session holds the one being synced.
 */
public final class SyncSessionRepository extends StoredRoundSession {
    private static SyncSessionRepository instance;

    public static synchronized SyncSessionRepository getInstance() {
        if (instance == null) {
            instance = new SyncSessionRepository();
        }
        return instance;
    }

    @Override
    public long getUserId() {
        return UserSession.getUserId();
    }

    @Override
    public RoundType getRoundType() {
        return RoundType.SYNC;
    }
}
