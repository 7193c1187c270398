package unnamed;

import android.bluetooth.BluetoothDevice;

/**
 * Base for devices that carry a custom GATT service. isCustomService() returns true for every
 * subclass.
 */
public class DeviceWithCustomService extends BaseSpec {

    final GattUuid customService;

    public DeviceWithCustomService(BluetoothDevice device, Class deviceClass, GattUuid customService) {
        super(device, deviceClass);
        this.customService = customService;
    }

    @Override
    public boolean isCustomService() {
        return true;
    }

    /** The same kind and service, for a given device (a found one, for a spec of any device). */
    public ConnectionInfo createInfo(BluetoothDevice device) {
        return new ConnectionInfo(device, getSerializedClass(), customService);
    }

    public GattUuid getCustomService() {
        return customService;
    }

    @Override
    public String toString() {
        return super.toString() + "  service = " + customService;
    }

}
