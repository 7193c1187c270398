package unnamed;

import io.reactivex.Observable;

/** A file transfer link to a medallion: firmware, aGPS and tag files up, shots, trackways and logs down (DeviceMessage). */
public interface BluetoothFileTransfer {

    /** Opens the link; what comes back (as receive), failing when it isn't up within the timeout (milliseconds). */
    Observable<DeviceMessage> connect(long timeoutMillis);

    void send(DeviceMessage message);

    default void write(DeviceMessage message) {
        send(message);
    }

    default void request(DeviceMessage message) {
        send(message);
    }

    /** What comes back (progress, data, the end of a transfer) within the timeout (milliseconds). */
    Observable<DeviceMessage> receive(long timeoutMillis);

    default Observable<DeviceMessage> receiveWithTimeout(long timeoutMillis) {
        return receive(timeoutMillis);
    }

    default Observable<DeviceMessage> observeData(long timeoutMillis) {
        return receive(timeoutMillis);
    }

    default Observable<DeviceMessage> observeMessages(long timeoutMillis) {
        return receive(timeoutMillis);
    }

    default Observable<DeviceMessage> observeTransfer(long timeoutMillis) {
        return receive(timeoutMillis);
    }

    Observable<ConnectionState> connectionStates();

    default Observable<ConnectionState> observeState() {
        return connectionStates();
    }

    default Observable<ConnectionState> observeConnectionState() {
        return connectionStates();
    }

    default Observable<ConnectionState> observeConnection() {
        return connectionStates();
    }

    boolean isConnected();

    void close();
}
