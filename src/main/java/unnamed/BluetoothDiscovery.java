package unnamed;

import io.reactivex.Observable;

/**
 * A search for devices (BleScanner, BluetoothDiscoverer) or a shared link (ConnectionProxy): it runs
 * from connect until close and gives what it finds. Implementations name some members differently;
 * each group below maps its names onto each other, so an implementation overrides one of each.
 */
public interface BluetoothDiscovery<T> {

    T getKey();

    void close();

    default boolean isActive() {
        return isConnecting();
    }

    default boolean isConnecting() {
        return isActive();
    }

    default boolean isConnected() {
        return isActive();
    }

    /** The search's state (ConnectionState) at each change. */
    default Observable observeStateChange4() {
        return observeStateChange3();
    }

    default Observable observeStateChange3() {
        return observeStateChange4();
    }

    default Observable stateObservable() {
        return observeStateChange4();
    }

    /** Starts the search; what it finds, until the timeout (milliseconds, not above 0: none). */
    default Observable connect4(long timeoutMillis) {
        return connect3(timeoutMillis);
    }

    default Observable connect3(long timeoutMillis) {
        return connect4(timeoutMillis);
    }

    default Observable messageObservable(long timeoutMillis) {
        return connect4(timeoutMillis);
    }
}
