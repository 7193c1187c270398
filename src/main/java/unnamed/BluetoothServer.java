package unnamed;

import android.bluetooth.BluetoothDevice;

import io.reactivex.Observable;

/** The notifications link of a Pro medallion: the app asks for shots, GPS and tag stats, the medallion sends them (BluetoothDataPacket). */
public interface BluetoothServer {

    void send(Message2 message);

    /** The packets that come in within the timeout (milliseconds). */
    Observable<Message2> receive(long timeoutMillis);

    Observable<ConnectionState> observeState();

    boolean isConnected();

    /** The medallion this link is for. */
    BluetoothDevice getKey();

    void close();
}
