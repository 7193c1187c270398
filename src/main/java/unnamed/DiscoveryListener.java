package unnamed;

import android.bluetooth.BluetoothDevice;

/** Events of a classic Bluetooth scan and of pairing (BluetoothManager2). */
public interface DiscoveryListener {

    default void onDeviceFound(BluetoothDevice device, int rssi) {
    }

    default void onDiscoveryFinished() {
    }

    default void onBonded() {
    }

    default void onUnbonded() {
    }
}
