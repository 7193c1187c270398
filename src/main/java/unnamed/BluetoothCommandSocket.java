package unnamed;

import io.reactivex.Observable;

/**
 * A command link to one medallion or tag: BluetoothMessages out, the device's answers and
 * notifications in (MedallionCommandCodec maps both onto GATT), and the link's state.
 */
public interface BluetoothCommandSocket {

    void send(BluetoothMessage message);

    /** The same as send. */
    default void write(BluetoothMessage message) {
        send(message);
    }

    /** The messages that come in within the timeout (milliseconds); ends with an error after it. */
    Observable<BluetoothMessage> receive(long timeoutMillis);

    default Observable<BluetoothMessage> receiveWithTimeout(long timeoutMillis) {
        return receive(timeoutMillis);
    }

    default Observable<BluetoothMessage> notifications(long timeoutMillis) {
        return receive(timeoutMillis);
    }

    default Observable<BluetoothMessage> observeMessages(long timeoutMillis) {
        return receive(timeoutMillis);
    }

    default Observable<BluetoothMessage> observe(long timeoutMillis) {
        return receive(timeoutMillis);
    }

    /** The link's state, now and at each change. */
    Observable<ConnectionState> connectionStates();

    default Observable<ConnectionState> observeState() {
        return connectionStates();
    }

    default Observable<ConnectionState> observeConnectionState() {
        return connectionStates();
    }

    boolean isConnected();

    void close();
}
