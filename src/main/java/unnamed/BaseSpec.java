/*
 * Identifies a Bluetooth peer by its device together with a class, and answers bonding and address
 * queries from the device. Equality and hashing use both fields and require the exact same runtime
 * class. The device field is transient, so Java serialization does not write it.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.Objects;

/** What a connection needs to know of a device: the BluetoothDevice and the stored class it belongs to. */
public abstract class BaseSpec implements BluetoothPeer {

    static final long serialVersionUID = 100L;

    private final transient BluetoothDevice device;
    private final Class deviceClass;

    public BaseSpec(BluetoothDevice device, Class deviceClass) {
        this.device = device;
        this.deviceClass = deviceClass;
    }

    @Override
    public BluetoothDevice getDevice() {
        return device;
    }

    @Override
    public Class getSerializedClass() {
        return deviceClass;
    }

    @Override
    public boolean isBonded() {
        // A null device counts as not bonded rather than throwing.
        return device != null && device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    /** The device's address; null for a spec of any device. */
    public String getDeviceId() {
        return device == null ? null : device.getAddress();
    }

    public boolean isCustomService() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // Comparing getClass instead of using instanceof means two different subclasses never
        // compare equal, even with the same device and class.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        BaseSpec that = (BaseSpec) o;
        return Objects.equals(device, that.device) && Objects.equals(deviceClass, that.deviceClass);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal specs share a hash.
        return Objects.hash(device, deviceClass);
    }

    @Override
    public String toString() {
        return "device = " + device + "  class = " + (deviceClass == null ? null : deviceClass.getSimpleName());
    }
}
