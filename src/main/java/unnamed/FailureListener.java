package unnamed;

/**
 * Hears that a leaderboard could not be loaded.
 */
public interface FailureListener {
    void onFailure();
}
