package unnamed;

import android.bluetooth.BluetoothDevice;

/** A device that a classic Bluetooth search found (BluetoothDiscoverer), with its signal strength. */
public class BluetoothScanResult {

    public final BluetoothDevice device;
    public final String address;
    public final short rssi;

    public BluetoothScanResult(BluetoothDevice device, String address, short rssi) {
        this.device = device;
        this.address = address;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getAddress() {
        return address;
    }

    public short getRssi() {
        return rssi;
    }
}
