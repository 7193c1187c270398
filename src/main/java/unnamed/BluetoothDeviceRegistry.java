/*
 * Keeps one process-wide, thread-safe set of connected device addresses; isConnectedDevice answers
 * true only for a non-null device whose getAddress() is in that set, so a null device never
 * throws.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.concurrent.ConcurrentSkipListSet;

public abstract class BluetoothDeviceRegistry extends TimedAction {

    public static final String LOG_TAG = AppUtils.makeLogTag(BluetoothDeviceRegistry.class);
    public static final ConcurrentSkipListSet connectedAddresses = new ConcurrentSkipListSet();

    static final long serialVersionUID = 100;

    public static boolean isConnectedDevice(BluetoothDevice device) {
        return device != null && connectedAddresses.contains(device.getAddress());
    }

    protected BluetoothDeviceRegistry() {
        super(null);
    }

}
