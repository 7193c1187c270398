package unnamed;

import android.bluetooth.BluetoothDevice;

/** Events of a classic Bluetooth scan and of pairing (ClassicBluetoothManager). */
public interface DiscoveryListener {

    default void onDeviceFound(BluetoothDevice device, int rssi) {
    }

    default void onDiscoveryFinished() {
    }

    /** A device was paired. */
    default void onBonded() {
        onBondStateChanged();
    }

    /** A device was unpaired. */
    default void onUnbonded() {
        onBondStateChanged();
    }

    default void onBondStateChanged() {
    }

    default void onDeviceListChanged() {
    }
}
