package unnamed;

import io.reactivex.Observable;

/**
 * A command link to one medallion or tag: BluetoothMessages out, the device's answers and
 * notifications in (MedallionCommandCodec maps both onto GATT), and the link's state.
 */
public interface BluetoothSocket2 {

    void send(BluetoothMessage message);

    /** The same as send. */
    void write(BluetoothMessage message);

    /** The messages that come in within the timeout (milliseconds); ends with an error after it. */
    Observable<BluetoothMessage> receive(long timeoutMillis);

    Observable<BluetoothMessage> receiveWithTimeout(long timeoutMillis);

    Observable<BluetoothMessage> notifications(long timeoutMillis);

    Observable<BluetoothMessage> observeMessages(long timeoutMillis);

    Observable<BluetoothMessage> observe(long timeoutMillis);

    /** The link's state, now and at each change. */
    Observable<ConnectionState> connectionStates();

    Observable<ConnectionState> observeState();

    Observable<ConnectionState> observeConnectionState();

    boolean isConnected();

    void close();
}
