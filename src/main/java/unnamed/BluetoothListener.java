package unnamed;

import android.bluetooth.BluetoothDevice;

/** Events of a classic (RFCOMM) link to the GPS device, from BluetoothClientHelper and ClassicBluetoothManager. */
public interface BluetoothListener {

    /** A device connected to the app's listening socket. */
    default void onDeviceConnected(BluetoothDevice device) {
    }

    /** The app's connection to a device is up. */
    default void onConnected(BluetoothDevice device) {
    }

    default void onDisconnected(BluetoothDevice device) {
    }

    /** A chunk of text from the device and its size in bytes (as text). */
    default void onMessageReceived(BluetoothDevice device, String data, String count) {
    }

    default void onConnectingError(BluetoothDevice device) {
    }
}
