package unnamed;

/**
 * A leaderboard adapter that keeps reloading its data between start and stop.
 */
public interface Refreshable {
    void start();

    void stop();
}
