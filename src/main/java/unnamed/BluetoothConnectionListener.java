package unnamed;

import android.bluetooth.BluetoothDevice;

/**
 * What a screen hears of the classic GPS device through BluetoothConnectionService
 * (BluetoothFirmwareManager): the device's answers arrive as onDataReceived.
 */
public interface BluetoothConnectionListener extends BluetoothListener {

    /** A chunk of the device's answer and its size in bytes (as text). */
    default void onDataReceived(BluetoothDevice device, String data, String size) {
    }

    @Override
    default void onMessageReceived(BluetoothDevice device, String data, String count) {
        onDataReceived(device, data, count);
    }

    default void onDeviceChanged(BluetoothDevice device) {
    }
}
