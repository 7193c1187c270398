package unnamed;

import org.melriria.game.data.model.Enums.RoundType;
import org.melriria.game.data.model.RoundMaster;
import org.melriria.game.data.model.RoundMasterCollection;

/**
 * The app's one round session: the round being played (its id kept in the device settings so a
 * restart resumes it), with the shots, round masters and course data that RoundSessionManager
 * keeps for it.
 */
public final class DatabaseManager extends StoredRoundSession {
    private static final String CURRENT_ROUND_KEY = "current_play_golf_round_id";
    /** Set while the current round is played (its round screen has opened it), as the login, sync and links read it. */
    private static final String GAME_ON_KEY = "gameon";
    private static DatabaseManager instance;

    /** The user whose rounds this session holds; 0 for the signed-in user. */
    private final long ownerId;
    /** Whether the round is played with a device (medallion or classic tag reader). */
    public boolean hasDevice;

    private DatabaseManager(long ownerId) {
        this.ownerId = ownerId;
        playGolfRoundId = ownerId == 0 ? pref.getLong(CURRENT_ROUND_KEY) : 0;
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager(0);
        }
        return instance;
    }

    /** The session of the signed-in user, or a separate one over another user's stored rounds. */
    public static RoundSessionManager forUser(long userId) {
        return userId == UserSession.getUserId() ? getInstance() : new DatabaseManager(userId);
    }

    public static RoundSessionManager getRoundSession() {
        return getInstance();
    }

    public static RoundSessionManager getRoundSessionManager() {
        return getInstance();
    }

    @Override
    public void setPlayGolfRoundId(long playGolfRoundId) {
        super.setPlayGolfRoundId(playGolfRoundId);
        if (ownerId == 0) {
            pref.commit(CURRENT_ROUND_KEY, playGolfRoundId);
        }
    }

    public long getCurrentRoundId() {
        return getPlayGolfRoundId();
    }

    /** A new round (the course snapshot's) is set up: no game is on until its round screen opens it. */
    public void setCurrentRoundId(long roundId) {
        setPlayGolfRoundId(roundId);
        setGameOn(false);
    }

    public void setGameOn(boolean on) {
        pref.edit().putBoolean(GAME_ON_KEY, on).commit();
    }

    @Override
    public long getUserId() {
        return ownerId != 0 ? ownerId : UserSession.getUserId();
    }

    public long getCurrentUserId() {
        return getUserId();
    }

    @Override
    public RoundType getRoundType() {
        RoundMaster master = getRoundMaster();
        return master != null ? master.getRoundType() : null;
    }

    /** The round in play, when one is and it is not finished. */
    public RoundMaster getActiveRound() {
        if (playGolfRoundId == 0) {
            return null;
        }
        RoundMaster master = getRoundMaster();
        return master != null && !master.isFinished() ? master : null;
    }

    public RoundMasterCollection getRoundMasterCollection(long userId) {
        return loadRoundMasterCollection(userId);
    }

    /** True while a round is in play: started and not finished. */
    public boolean isGameOn() {
        return pref.getBoolean(GAME_ON_KEY, false) && getActiveRound() != null;
    }

    public RoundMaster getActiveRoundMaster() {
        return getActiveRound();
    }

    public void updateRoundMaster(RoundMaster roundMaster) {
        saveRoundMaster(roundMaster);
    }

    public RoundMasterCollection getRoundMasters(long userId) {
        return loadRoundMasterCollection(userId);
    }

    /** The tees of the round, as their index in the scorecard's tee list. */
    public int getTeeBox() {
        return getSelectedTeeBox();
    }

    public void setTeeIndex(int teeIndex) {
        setSelectedTeeBox(teeIndex);
    }

    /** The hole a resumed round starts on: the one it was left on. */
    public int getStartingHole() {
        return getCurrentHoleNumber();
    }

    /** Forgets the cached state of the current round (not its stored rows). */
    public void clearRoundTables() {
        roundMaster = null;
        shotList = null;
        changedShots = null;
        round = null;
        initialized = false;
        roundStarted = false;
        dataSaved = false;
        hasPendingChanges = false;
    }

    /** Leaves the current round: no round is in play afterwards. */
    public void clearCurrentRound() {
        clearRoundTables();
        setPlayGolfRoundId(0);
        setGameOn(false);
    }

    /** Forgets everything of the session, as on sign-out. */
    public void clear() {
        clearCurrentRound();
        clearListeners();
        walleMode = false;
        syncInProgress = false;
        needsRefresh = false;
    }
}
