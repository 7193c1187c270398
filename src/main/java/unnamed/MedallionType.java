package unnamed;

import org.melriria.game.R;

/** The kinds of medallion, each with the icon that lists show for it. */
public enum MedallionType {
    WALLE(R.drawable.livedevice),
    LIVE2(R.drawable.livedevice),
    PRO(R.drawable.pro_medallion),
    KZN(R.drawable.kzn_medallion);

    public final int icon;

    MedallionType(int icon) {
        this.icon = icon;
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

    /** The kind of a stored device. */
    public static MedallionType fromTag(Object device) {
        if (device instanceof MedallionDevice) {
            return ((MedallionDevice) device).getType();
        }
        return device instanceof BluetoothDeviceInfo ? WALLE : null;
    }
}
