/*
 * Contract for a game link covering readiness and connection checks, per-device messages, mode,
 * scores and game start.
 */
package unnamed;

public interface GameConnection {
    boolean isReady();

    void sendMessage(String deviceId, String message);

    void disconnect();

    void setMode(int mode);

    void sendScores(int[] scores);

    void startGame();

    boolean isConnected();
}
