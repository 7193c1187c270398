package unnamed;

import android.bluetooth.BluetoothDevice;

import io.reactivex.Observable;

/**
 * A GATT link to one device (GattConnection). connect opens it and gives the events that come in
 * (answers to reads and writes, and notifications, as DeviceEvents); messages go out one at a time.
 */
public interface BleConnection {

    BluetoothDevice getKey();

    boolean isConnected();

    /** Opens the link; the incoming DeviceEvents, until it closes. */
    Observable connect(long timeoutMs);

    /** The link's state (ConnectionState) at each change. */
    Observable observeStateChange();

    void enqueueMessage(DeviceEvent message);

    void sendMessage(DeviceEvent message);

    void forceClose();

    void close();

    default void send(DeviceEvent message) {
        enqueueMessage(message);
    }

    default void deliver(DeviceEvent message) {
        enqueueMessage(message);
    }

    default Observable receive(long timeoutMs) {
        return connect(timeoutMs);
    }

    default Observable read(long timeoutMs) {
        return connect(timeoutMs);
    }

    default Observable stream() {
        return connect(-1);
    }

    default Observable getOutput() {
        return connect(-1);
    }
}
