package unnamed;

import android.bluetooth.BluetoothDevice;

/** What follows when the classic device answered INFO: it is remembered as the paired device. */
public final class DeviceEvents {

    private DeviceEvents() {
    }

    public static void onDeviceInfoReceived() {
        BluetoothDevice device = BluetoothDeviceUtil.getDevice();
        if (device != null) {
            UserSession.setLastPairedDevice(device.getName());
        }
    }
}
