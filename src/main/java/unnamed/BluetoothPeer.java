/*
 * Serializable view of a Bluetooth device, giving the device, its bonded state and a serialized
 * class.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

public interface BluetoothPeer extends Serializable {
    BluetoothDevice getDevice();

    Class getSerializedClass();

    boolean isBonded();
}
