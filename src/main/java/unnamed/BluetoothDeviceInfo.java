package unnamed;

import java.util.List;

import org.json.JSONObject;

/** The classic (Live 1, "Walle") GPS device, saved in MedallionStorage ("prefs_walle_med"). */
public class BluetoothDeviceInfo extends BaseDevice {

    public BluetoothDeviceInfo(long id, String macAddress) {
        super(id, macAddress);
    }

    public BluetoothDeviceInfo(JSONObject json) {
        super(json);
    }

    /** A new device, stored. */
    public static BluetoothDeviceInfo create(long id, String macAddress) {
        BluetoothDeviceInfo device = new BluetoothDeviceInfo(id, macAddress);
        MedallionStorage.getInstance().putMedallion(device);
        return device;
    }

    /** The stored device with this address, or an unsaved one. */
    public static BluetoothDeviceInfo fromAddress(String address) {
        BluetoothDeviceInfo device = getByAddress(address);
        return device != null ? device : new BluetoothDeviceInfo(0, address);
    }

    public static List getAll() {
        return MedallionStorage.getInstance().listMedallions(BluetoothDeviceInfo.class);
    }

    public static BluetoothDeviceInfo getById(long id) {
        return (BluetoothDeviceInfo) MedallionStorage.getInstance().getMedallion(id, BluetoothDeviceInfo.class);
    }

    public static BluetoothDeviceInfo getByAddress(String address) {
        return (BluetoothDeviceInfo) MedallionStorage.getInstance().findMedallionByMac(address, BluetoothDeviceInfo.class);
    }

    public static BluetoothDeviceInfo findByAddress(String address) {
        return getByAddress(address);
    }

    /** What the device reported when it connected (its build number is not kept). */
    public void configure(String hwRev, String fwRev, byte battery, int firmwareBuild) {
        setVersions(hwRev, fwRev, battery);
    }

    @Override
    public MedallionType getKind() {
        return MedallionType.WALLE;
    }
}
