package unnamed;

import io.reactivex.Observable;

/** A file transfer link to a medallion: firmware, aGPS and tag files up, shots, trackways and logs down (DeviceMessage). */
public interface BluetoothFileTransfer {

    /** Opens the link; what comes back (as receive), failing when it isn't up within the timeout (milliseconds). */
    Observable<DeviceMessage> connect(long timeoutMillis);

    void send(DeviceMessage message);

    void write(DeviceMessage message);

    void request(DeviceMessage message);

    /** What comes back (progress, data, the end of a transfer) within the timeout (milliseconds). */
    Observable<DeviceMessage> receive(long timeoutMillis);

    Observable<DeviceMessage> receiveWithTimeout(long timeoutMillis);

    Observable<DeviceMessage> observeData(long timeoutMillis);

    Observable<DeviceMessage> observeMessages(long timeoutMillis);

    Observable<DeviceMessage> observeTransfer(long timeoutMillis);

    Observable<ConnectionState> connectionStates();

    Observable<ConnectionState> observeState();

    Observable<ConnectionState> observeConnectionState();

    Observable<ConnectionState> observeConnection();

    boolean isConnected();

    void close();
}
