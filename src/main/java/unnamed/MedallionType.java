package unnamed;

import org.melriria.game.R;

/** The kinds of medallion, each with the icon that lists show for it. */
public enum MedallionType {
    WALLE("Live", R.drawable.livedevice, ConnectionManager.ConnectionMode.CLASSIC),
    LIVE2("Live 2", R.drawable.livedevice, ConnectionManager.ConnectionMode.BLE),
    PRO("Pro", R.drawable.pro_medallion, ConnectionManager.ConnectionMode.BLE),
    KZN("KZN", R.drawable.kzn_medallion, ConnectionManager.ConnectionMode.BLE);

    /** The name that lists show. */
    public final String name;
    public final int icon;
    /** The Bluetooth mode that this kind of device talks in. */
    public final ConnectionManager.ConnectionMode medallionState;

    MedallionType(String name, int icon, ConnectionManager.ConnectionMode medallionState) {
        this.name = name;
        this.icon = icon;
        this.medallionState = medallionState;
    }

    public static MedallionType fromCode(MedallionType type) {
        return type;
    }

    public static MedallionType fromValue(MedallionType type) {
        return type;
    }

    /** The kind of the device that a spec was made for; null when none. */
    public static MedallionType fromInfo(BluetoothPeer info) {
        if (info == null || info.getSerializedClass() == null) {
            return null;
        }
        Class cls = info.getSerializedClass();
        if (cls == ProMedallionDevice.class) {
            return PRO;
        }
        if (cls == KznItem.class) {
            return KZN;
        }
        if (cls == DeviceLookup.class) {
            return LIVE2;
        }
        return cls == BluetoothDeviceInfo.class ? WALLE : null;
    }

    /** The kind of a stored device, or of the device that a spec was made for. */
    public static MedallionType fromTag(Object device) {
        if (device instanceof MedallionDevice) {
            return ((MedallionDevice) device).getType();
        }
        if (device instanceof BluetoothPeer) {
            return fromInfo((BluetoothPeer) device);
        }
        return device instanceof BluetoothDeviceInfo ? WALLE : null;
    }
}
