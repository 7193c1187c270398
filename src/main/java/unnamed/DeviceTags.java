package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.melriria.game.data.model.UserTag;

/**
 * Stateless helpers for resolving, listing, and constructing the PRO
 * ({@link ProTag}) and KZN ({@link KznTag}) tag variants.
 */
public abstract class DeviceTags {

    // ---- Listing peripherals recorded under a device ------------------------

    /** Equipment list for the given device when it is a {@link MedallionDevice}; otherwise {@code null}. */
    public static List listTagsFor(BaseDevice base) {
        // Any other BaseDevice yields null rather than an empty list. This includes null, since
        // instanceof is false for null.
        if (base instanceof MedallionDevice) {
            return listTagsForItem((MedallionDevice) base);
        }
        return null;
    }

    /** Equipment list for a {@link MedallionDevice}, dispatched by concrete type. */
    public static List listTagsForItem(MedallionDevice base) {
        // PRO is tested before KZN, so a device passing both predicates is treated as PRO. Each
        // cast relies on its predicate matching the concrete class; otherwise a ClassCastException
        // follows.
        if (TagUtils.isProDeviceTag(base)) {
            return ((ProMedallionDevice) base).getEquipmentList();
        }
        if (TagUtils.isKznDeviceTag(base)) {
            return ((KznItem) base).getEquipment();
        }
        return null;
    }

    // ---- Construction -------------------------------------------------------

    /** Build the BLE-side wrapper for the given category. */
    public static ConnectionInfo deviceTagFor(RegionTag category, BluetoothDevice device) {
        // An unmatched category, including null, reaches the NullPointerException below instead of
        // returning null.
        if (isKznType(category)) {
            return KznTag.forDevice(device);
        }
        if (isProType(category)) {
            return ProTag.forDevice(device);
        }
        throw new NullPointerException();
    }

    /** Build the BLE-side wrapper for the given category, typed as {@link TagConnection}. */
    public static ConnectionInfo deviceTagForType(RegionTag category, BluetoothDevice device) {
        // Same dispatch as deviceTagFor, by direct comparison; only the declared result type
        // differs.
        if (category == RegionTag.KZN_TAG) {
            return KznTag.forDevice(device);
        }
        if (category == RegionTag.PRO_TAG) {
            return ProTag.forDevice(device);
        }
        throw new NullPointerException();
    }

    // ---- Locators -----------------------------------------------------------

    /** Try PRO first, then KZN. */
    public static TagRecord findTagById(long tagId) {
        // An id found among PRO rows is returned even if a KZN row shares it.
        TagRecord result = ProTag.findById(tagId);
        if (result != null) return result;
        return KznTag.findById(tagId);
    }

    /** Locate a row of the given {@link RegionTag} category by id. */
    /** A tag that announces a shot. */
    public static boolean isShotAdvertisement(AdvertisementMessage advertisement) {
        return advertisement.getType() == AdvertisementMessage.MessageType.TAG_SHOT;
    }

    public static TagRecord findTagOfType(RegionTag category, long tagId) {
        // Unlike findTagByName, an unknown or null category returns null here rather than
        // throwing.
        if (category == RegionTag.PRO_TAG) return ProTag.loadById(tagId);
        if (category == RegionTag.KZN_TAG) return KznTag.loadById(tagId);
        return null;
    }

    /** Try PRO first, then KZN, by name. */
    public static TagRecord findTagByNameAny(String queryKey) {
        TagRecord match = ProTag.findByName(queryKey);
        if (match != null) return match;
        return KznTag.findByName(queryKey);
    }

    /** Reload the given record by its id from its own variant. */
    public static TagRecord refreshTag(TagRecord in) {
        // A null record matches neither instanceof check and reaches the throw.
        if (isKznTag(in)) return KznTag.loadById(in.getTagId());
        if (isProTag(in)) return ProTag.loadById(in.getTagId());
        throw new NullPointerException();
    }

    /** Locate a row of the given {@link RegionTag} category by name. */
    public static TagRecord findTagByName(RegionTag category, String queryKey) {
        if (category == RegionTag.KZN_TAG) return KznTag.findByName(queryKey);
        if (category == RegionTag.PRO_TAG) return ProTag.findByName(queryKey);
        throw new NullPointerException();
    }

    /** Locate a row by id, dispatched by the device's variant. */
    public static TagRecord findTagFor(BaseDevice base, long tagId) {
        // When the device is neither variant, null is returned and the id is never looked up.
        if (TagUtils.isProTag(base)) return ProTag.findById(tagId);
        if (TagUtils.isKznTag(base)) return KznTag.findById(tagId);
        return null;
    }

    /** Locate a row by id for the given {@link TagUtils.Category}. */
    public static TagRecord findTagOfVariant(TagUtils.Category vendor, long tagId) {
        if (vendor == TagUtils.Category.KZN) return KznTag.loadById(tagId);
        if (vendor == TagUtils.Category.PRO) return ProTag.loadById(tagId);
        throw new NullPointerException();
    }

    /** Locate a row by id, dispatched by {@link MedallionDevice} concrete type. */
    public static TagRecord findTagForItem(MedallionDevice base, long tagId) {
        if (TagUtils.isProDeviceTag(base)) return ProTag.loadById(tagId);
        if (TagUtils.isKznDeviceTag(base)) return KznTag.loadById(tagId);
        return null;
    }

    /** Locate a row by id for the given {@link UserTag.TagType}; {@code null} for other types. */
    public static TagRecord findTagOfUserType(UserTag.TagType vendor, long tagId) {
        if (vendor == UserTag.TagType.PRO) return ProTag.findById(tagId);
        if (vendor == UserTag.TagType.KZN) return KznTag.findById(tagId);
        return null;
    }

    // ---- List all rows of a type from the table -----------------------------

    /** All rows of the device's variant when it is a {@link MedallionDevice}; otherwise {@code null}. */
    public static List listAllTagsFor(BaseDevice base) {
        if (base instanceof MedallionDevice) {
            return listAllTagsForItem((MedallionDevice) base);
        }
        return null;
    }

    public static List listAllTagsForItem(MedallionDevice base) {
        // Unlike listTagsForItem, an unrecognised device yields an empty list here, not null.
        if (TagUtils.isProDeviceTag(base)) return ProTag.listAll();
        if (TagUtils.isKznDeviceTag(base)) return KznTag.listAll();
        return new ArrayList<>();
    }

    /** List all devices of the given vendor; {@code ANY} combines PRO and KZN. */
    public static List listAllTagsOfType(UserTag.TagType vendor) {
        // ANY builds a fresh list with PRO rows first, then KZN rows. A null vendor or any other
        // value reaches the throw.
        if (vendor == UserTag.TagType.PRO) {
            return ProTag.listAll();
        } else if (vendor == UserTag.TagType.KZN) {
            return KznTag.listAll();
        } else if (vendor == UserTag.TagType.ANY) {
            List pro = ProTag.listAll();
            List kzn = KznTag.listAll();
            List combined = new ArrayList<>();
            for (Object o : pro) combined.add(o);
            for (Object o : kzn) combined.add(o);
            return combined;
        }
        throw new NullPointerException();
    }

    // ---- Type predicates / discriminators -----------------------------------

    public static RegionTag tagTypeOf(BluetoothDevice device) {
        // A null device fails here. A device whose name is null or matches neither label throws
        // below.
        Objects.requireNonNull(device);
        String name = device.getName();
        // KZN must be tested first. Its label "GYGTagKZN" contains the PRO label "GYGTag", so
        // every KZN name also passes isProName.
        if (DeviceNameTag.isKznName(name)) return RegionTag.KZN_TAG;
        if (DeviceNameTag.isProName(name)) return RegionTag.PRO_TAG;
        throw new NullPointerException();
    }

    public static boolean isProTagOwner(AdvertisementMessage msg) {
        Class cls = msg.getTag().getSerializedClass();
        return cls == ProTag.class;
    }

    public static boolean isKznType(RegionTag type) {
        return type == RegionTag.KZN_TAG;
    }

    public static boolean isKznTag(TagRecord t) {
        return t instanceof KznTag;
    }

    public static boolean isProType(RegionTag type) {
        return type == RegionTag.PRO_TAG;
    }

    public static boolean isProTag(TagRecord t) {
        return t instanceof ProTag;
    }

    // ---- Device name discriminator -----------------------------------------

    /** Device-name substrings that identify each tag variant. */
    public enum DeviceNameTag {
        /**
         * The PRO label is a prefix of the KZN label, so anything testing both must test KZN
         * first.
         */
        PRO("GYGTag"),
        KZN("GYGTagKZN");

        private final String name;

        DeviceNameTag(String name) {
            this.name = name;
        }

        public String label() {
            return name;
        }

        public static boolean isKznName(String name) {
            // A null name matches neither variant instead of failing.
            if (name == null) return false;
            return name.contains(KZN.label());
        }

        public static boolean isProName(String name) {
            if (name == null) return false;
            return name.contains(PRO.label());
        }

        public static DeviceNameTag[] all() {
            // A new array is built on each call, so changing it does not affect the enum.
            return new DeviceNameTag[]{PRO, KZN};
        }
    }
}
