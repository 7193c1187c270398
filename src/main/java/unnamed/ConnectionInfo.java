package unnamed;

import android.bluetooth.BluetoothDevice;

/** A device with the class it is stored as and the GATT service that its commands go to. */
public class ConnectionInfo extends DeviceWithCustomService {

    static final long serialVersionUID = 100L;

    public ConnectionInfo(BluetoothDevice device, Class deviceClass, GattUuid customService) {
        super(device, deviceClass, customService);
    }
}
