package unnamed;

import android.bluetooth.BluetoothDevice;

/**
 * The Pro and KZN services share their UUIDs, so a UUID alone names the Pro one (GattUuid); the
 * device's stored kind, or a medallion's KZN family name (one not stored yet), tells which of the two it is.
 */
public final class ServiceResolver {

    private ServiceResolver() {
    }

    public static GattUuid resolve(BluetoothDevice device, GattUuid service) {
        if (device == null) {
            return service;
        }
        String address = device.getAddress();
        if (service == GattUuid.PRO_MEDALLION_SERVICE && (KznItem.getByAddress(address) != null || TagUtils.DeviceFamily.isKznFamilyName(device.getName()))) {
            return GattUuid.KZN_MEDALLION_SERVICE;
        }
        if (service == GattUuid.PRO_TAG_SERVICE && KznTag.findByName(address) != null) {
            return GattUuid.KZN_TAG_SERVICE;
        }
        return service;
    }

    public static GattUuid resolveService(BluetoothDevice device, GattUuid service) {
        return resolve(device, service);
    }
}
