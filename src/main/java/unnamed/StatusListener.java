/*
 * Callback interface for receiving StatusEvent notifications.
 */
package unnamed;

public interface StatusListener {
    void onStatus(StatusEvent status);
}
