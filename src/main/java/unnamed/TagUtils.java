/*
 * Classifies Bluetooth tag devices into families, tag types and categories, and reaches the
 * per-family stores for lookup and creation. A scanned BluetoothDevice is first matched by its
 * name against DeviceFamily, and tagForDevice then builds the matching spec. Later checks test
 * either instanceof on a device object or getSerializedClass on a peer or record. TagType decides
 * which store firstTagFor, listTagsFor and createDefaultTag use: PRO and KZN are handled
 * separately, and other types fall to defaults or null.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.List;

import org.melriria.game.data.model.UserTag.TagType;

public abstract class TagUtils {

    public static ConnectionInfo tagForDevice(BluetoothDevice input) {
        // A device without a name cannot be classified, so it yields null, the same as an unknown
        // name.
        if (input == null || input.getName() == null) {
            return null;
        } else {
            String bluetoothDeviceName = input.getName();
            // Each family name must equal the whole device name, ignoring case. The KZN name
            // starts with the PRO name yet matches only KZN, so the order of these checks does not
            // change the result.
            if (DeviceFamily.isKznFamilyName(bluetoothDeviceName)) {
                return KznItem.createSpec(input);
            } else if (DeviceFamily.isProFamilyName(bluetoothDeviceName)) {
                return ProMedallionDevice.createDeviceKey(input);
            } else {
                return DeviceFamily.isLiveFamilyName(bluetoothDeviceName) ? DeviceLookup.createSpec(input) : null;
            }
        }
    }

    public static TagType tagTypeOf(BaseDevice input) {
        // Null maps to LIVE1 rather than ANY. ANY is returned only for a non-null device that
        // matches none of the four instanceof checks.
        if (input == null) {
            return TagType.LIVE1;
        } else if (isLive1Tag(input)) {
            return TagType.LIVE1;
        } else if (isProTag(input)) {
            return TagType.PRO;
        } else if (isKznTag(input)) {
            return TagType.KZN;
        } else {
            return isLive2Tag(input) ? TagType.LIVE2 : TagType.ANY;
        }
    }

    public static Category categoryOf(DeviceWithCustomService input) {
        // getClass() here only forces a NullPointerException for a null argument, and the class
        // checks below that start the same way behave alike.
        input.getClass();
        if (isProRecord(input)) {
            return Category.PRO;
        } else {
            // Anything that is neither a PRO nor a KZN record counts as LIVE, including a record
            // whose serialized class is null.
            return isKznRecord(input) ? Category.KZN :
                    Category.LIVE;
        }
    }

    public static boolean isLive1Class(Class input) {
        input.getClass();
        // Compares class identity, so a subclass of BluetoothDeviceInfo does not match, while the
        // instanceof checks further down do accept subclasses.
        return input == BluetoothDeviceInfo.class;
    }

    public static boolean isMedallionClass(Class input) {
        input.getClass();
        return input == MedallionDevice.class;
    }

    public static boolean isLive2Class(Class input) {
        input.getClass();
        return input == DeviceLookup.class;
    }

    public static boolean isProClass(Class input) {
        input.getClass();
        return input == ProMedallionDevice.class;
    }

    public static boolean isLive2Type(BluetoothPeer input) {
        // Peer checks go by the serialized class the peer reports, not by the peer's own runtime
        // class, and a null peer is no match.
        return input == null ? false : input.getSerializedClass() == DeviceLookup.class;
    }

    public static boolean isKznClass(Class input) {
        input.getClass();
        return input == KznItem.class;
    }

    public static boolean isKznType(BluetoothPeer input) {
        return input == null ? false : input.getSerializedClass() == KznItem.class;
    }

    public static boolean isBaseTagClass(Class input) {
        input.getClass();
        return input == BaseDevice.class;
    }

    public static boolean isLive1Type(BluetoothPeer input) {
        return input == null ? false : input.getSerializedClass() == BluetoothDeviceInfo.class;
    }

    public static boolean isProType(BluetoothPeer input) {
        return input == null ?
                false : input.getSerializedClass() == ProMedallionDevice.class;
    }

    public static boolean isKznRecord(DeviceWithCustomService input) {
        return input == null ?
                false : input.getSerializedClass() == KznItem.class;
    }

    public static boolean isKznDeviceTag(MedallionDevice input) {
        return input == null ?
                false : input instanceof KznItem;
    }

    public static boolean isProDeviceTag(MedallionDevice input) {
        return input == null ?
                false : input instanceof ProMedallionDevice;
    }

    public static boolean isLive2Tag(BaseDevice input) {
        return input == null ? false : input instanceof DeviceLookup;
    }

    public static boolean isProRecord(DeviceWithCustomService input) {
        return input == null ?
                false : input.getSerializedClass() == ProMedallionDevice.class;
    }

    public static boolean isProCategory(Category input) {
        return input == null ?
                false : input == Category.PRO;
    }

    public static boolean isLive1Tag(BaseDevice input) {
        return input == null ?
                false : input instanceof BluetoothDeviceInfo;
    }

    public static boolean isKznTag(BaseDevice input) {
        return input == null ?
                false : input instanceof KznItem;
    }

    public static boolean isProTag(BaseDevice input) {
        return input == null ?
                false : input instanceof ProMedallionDevice;
    }

    public static boolean isKznCategory(Category input) {
        return input == null ?
                false : input == Category.KZN;
    }

    public static boolean isMedallionTag(BaseDevice input) {
        input.getClass();
        return input instanceof MedallionDevice;
    }

    public static MedallionDevice firstTagFor(TagType input) {
        if (input == TagType.KZN) {
            // get(0) throws if the store holds no tags. Any type other than KZN or PRO reads the
            // default tag list.
            return (MedallionDevice) KznItem.getAll().get(0);
        } else if (input == TagType.PRO) {
            return (MedallionDevice) ProMedallionDevice.getAll().get(0);
        } else {
            return (MedallionDevice) MedallionDevice.getDefaultTags().get(0);
        }
    }

    public static MedallionDevice findTagByName(String input) {
        // The input is looked up as an address. The PRO store is searched first, and the KZN store
        // only when that finds nothing, so null means neither store has it.
        MedallionDevice proTag = ProMedallionDevice.findByAddress(input);
        if (proTag == null) {
            proTag = KznItem.getByAddress(input);
        }
        return proTag;
    }

    static public List listTagsFor(TagType input) {
        if (input == TagType.PRO) {
            return ProMedallionDevice.getAll();
        } else if (input == TagType.KZN) {
            return KznItem.getAll();
        } else {
            // Only PRO and KZN have their own store here. LIVE1, LIVE2 and ANY get null, so
            // callers must check for it.
            return null;
        }
    }

    public static MedallionDevice createDefaultTag(TagType tag) {
        if (tag == TagType.PRO) {
            // PRO goes through createAndStore and KZN through createLocal. Any other type returns
            // null.
            return ProMedallionDevice.createAndStore(0L, "00:00:00:00:00:00");
        } else {
            return tag == TagType.KZN ? KznItem.createLocal(0L, "00:00:00:00:00:00") : null;
        }
    }

    public static boolean hasTagDeviceName(BluetoothDevice tag) {
        if (tag == null) {
            return false;
        } else {
            String deviceName = tag.getName();
            // True only when the whole name equals one of the three family names, ignoring case. A
            // null name gives false.
            return DeviceFamily.isAnyFamilyName(deviceName);
        }
    }

    public enum Category {
        PRO, KZN, LIVE;

        public static Category[] allCategories() {
            // Builds a new array on each call, so a caller may change it without affecting other
            // callers.
            return new Category[]{PRO, KZN, LIVE};
        }
    }

    // Bluetooth device names of the supported tag families
    public enum DeviceFamily {
        PRO("GYG Medallion"),
        KZN("GYG Medallion KZN"),
        LIVE("GYG Live 2");

        private final String name;

        DeviceFamily(String familyName) {
            this.name = familyName;
        }

        public static DeviceFamily[] allFamilies() {
            return new DeviceFamily[]{PRO, KZN, LIVE};
        }

        public String getDisplayName() {
            return name;
        }

        public static boolean isKznFamilyName(String input) {
            return input == null ? false : input.equalsIgnoreCase(KZN.getDisplayName());
        }

        public static boolean isLiveFamilyName(String input) {
            return input == null ? false : input.equalsIgnoreCase(LIVE.getDisplayName());
        }

        public static boolean isProFamilyName(String input) {
            return input == null ? false : input.equalsIgnoreCase(PRO.getDisplayName());
        }

        public static boolean isAnyFamilyName(String input) {
            if (input == null) {
                return false;
            } else if (isProFamilyName(input)) {
                return true;
            } else if (isKznFamilyName(input)) {
                return true;
            } else {
                return isLiveFamilyName(input);
            }
        }
    }
}
