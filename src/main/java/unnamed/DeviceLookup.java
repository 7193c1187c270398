/*
 * A medallion kind that needs no tags. Static helpers build a connection spec for its GATT service
 * and read and write it in MedallionStorage by id or address. The tag and packet members are
 * filled with empty answers. Both constructors clear the tag firmware revision, since there is no
 * tag firmware to report.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** A Live 2 medallion, saved in MedallionStorage ("prefs_live2_med"). It has no club tags. */
public class DeviceLookup extends MedallionDevice {

    public DeviceLookup(long id, String macAddress) {
        super(id, macAddress);
        tagFWRev = "";
    }

    public DeviceLookup(JSONObject json) {
        super(json);
        tagFWRev = "";
    }

    /** The spec that finds Live 2 medallions (a null device: any of them). */
    public static ConnectionInfo createSpec(BluetoothDevice device) {
        // A spec that names the service UUID and this class, so a scan matches this model and the
        // result is built as a DeviceLookup.
        return new ConnectionInfo(device, DeviceLookup.class, GattUuid.LIVE2_MEDALLION_SERVICE);
    }

    public static ConnectionInfo createLookup(BluetoothDevice device) {
        return createSpec(device);
    }

    public static ConnectionInfo createDevice(BluetoothDevice device) {
        return createSpec(device);
    }

    public static ConnectionInfo createGenericConnectionInfo(BluetoothDevice device) {
        return createSpec(device);
    }

    /** A new medallion, stored. */
    public static DeviceLookup create(long id, String macAddress) {
        DeviceLookup device = new DeviceLookup(id, macAddress);
        // The new medallion is stored at once, so getById and getByAddress can find it after this
        // returns.
        MedallionStorage.getInstance().putMedallion(device);
        return device;
    }

    public static DeviceLookup saveMedallion(long id, String macAddress) {
        return create(id, macAddress);
    }

    public static List getAll() {
        return MedallionStorage.getInstance().listMedallions(DeviceLookup.class);
    }

    public static List<DeviceLookup> listAll() {
        // An unchecked cast: every element is taken to be a DeviceLookup, as getAll asks the
        // storage for that class.
        return (List<DeviceLookup>) getAll();
    }

    public static DeviceLookup getById(long id) {
        // The storage is asked with this class and the result is cast to it.
        return (DeviceLookup) MedallionStorage.getInstance().getMedallion(id, DeviceLookup.class);
    }

    public static DeviceLookup getByAddress(String address) {
        return (DeviceLookup) MedallionStorage.getInstance().findMedallionByMac(address, DeviceLookup.class);
    }

    public static DeviceLookup findDevice(String address) {
        return getByAddress(address);
    }

    @Override
    public MedallionType getType() {
        return MedallionType.LIVE2;
    }

    @Override
    public DeviceWithCustomService getSpec() {
        // The spec is built again for this medallion's own device on each call, not kept.
        return createSpec(getDevice());
    }

    @Override
    public ClubSelection getPacket() {
        // No club-selection packets are built or parsed for this kind, so both return null and
        // callers must allow for that.
        return null;
    }

    @Override
    public ClubSelection buildPacket(byte[] data, String version) {
        return null;
    }

    @Override
    public List getEquipment() {
        // A new empty list on each call, so a caller that adds to it changes nothing stored.
        return new ArrayList();
    }

    @Override
    public TagRecord createEquipment(long tagType, long mfgID, long typeID, BluetoothDevice device) {
        // Any call throws, since pairing a club tag to this medallion is refused.
        throw new UnsupportedOperationException("a Live 2 medallion has no club tags");
    }

    /**
     * Empty because there are no tags to move.
     */
    @Override
    public void migrateDevices() {
    }
}
