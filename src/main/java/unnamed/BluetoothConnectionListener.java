package unnamed;

import android.bluetooth.BluetoothDevice;

/** What a screen hears of the classic GPS device through BluetoothConnectionService (BluetoothFirmwareManager). */
public interface BluetoothConnectionListener {

    /** A chunk of the device's answer and its size in bytes (as text). */
    default void onDataReceived(BluetoothDevice device, String data, String size) {
    }

    default void onConnected(BluetoothDevice device) {
    }

    default void onDisconnected(BluetoothDevice device) {
    }

    default void onDeviceChanged(BluetoothDevice device) {
    }
}
