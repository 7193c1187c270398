/*
 * Models a Pro medallion whose records live in the MedallionStorage singleton. The factory methods
 * store each new device, and lookups, equipment tags and firmware data all go through that store.
 * JSON adds a tag firmware revision and a haptic-feedback flag to the base fields. mergeAndReset
 * folds this device's tags into the default device, which has id 0.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

import org.melriria.game.util.ThisCannotBeHappenException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProMedallionDevice extends MedallionDevice {

    public ProMedallionDevice(long id, String macAddress) {
        super(id, macAddress);
        this.tagFWRev = "";
        // A new device starts with an empty tag firmware revision and haptics off, the same
        // defaults the JSON constructor uses for missing keys.
        this.hapticFeedback = false;
    }

    public ProMedallionDevice(JSONObject json) {
        super(json);
        this.tagFWRev = json.optString("TAG_FW_REW", "");
        this.hapticFeedback = json.optBoolean("HAPTIC_FEEDBACK", false);
    }

    public static DeviceWithCustomService createReference(BluetoothDevice bluetoothDevice) {
        // Builds the same spec as createDeviceKey: this device type together with the Pro service
        // UUID.
        return new ConnectionInfo(bluetoothDevice, ProMedallionDevice.class, GattUuid.PRO_MEDALLION_SERVICE);
    }

    public static ProMedallionDevice create(long id, String macAddress) {
        ProMedallionDevice proMedallionDevice = new ProMedallionDevice(id, macAddress);
        // The device is stored on creation, so each device made here is visible to findById,
        // findByMac and getAll at once.
        MedallionStorage.getInstance().putMedallion(proMedallionDevice);
        return proMedallionDevice;
    }

    public static ProMedallionDevice createAndStore(long id, String macAddress) {
        return create(id, macAddress);
    }

    /** The spec that finds Pro medallions (a null device: any of them). */
    public static ConnectionInfo createDeviceKey(BluetoothDevice bluetoothDevice) {
        return new ConnectionInfo(bluetoothDevice, ProMedallionDevice.class, GattUuid.PRO_MEDALLION_SERVICE);
    }

    public static ProMedallionDevice findByAddress(String macAddress) {
        return findByMac(macAddress);
    }

    /** Device information that pairing read from a new medallion. */
    public void updateDetails(String name, long serial, String model, String hwRev, String fwRev, String formerHwRev, byte battery, String swRev, String manufacturer) {
        this.name = name;
        // Keeps the current system id and records the present time as the last-seen time.
        setDeviceInfo(manufacturer, model, serial, hwRev, fwRev, swRev, battery, getSystemId(), System.currentTimeMillis());
    }

    public static List getAll() {
        return MedallionStorage.getInstance().listMedallions(ProMedallionDevice.class);
    }

    public static ProMedallionDevice findById(long id) {
        return (ProMedallionDevice) MedallionStorage.getInstance().getMedallion(id, ProMedallionDevice.class);
    }

    public static ProMedallionDevice findByMac(String macAddress) {
        return (ProMedallionDevice) MedallionStorage.getInstance().findMedallionByMac(macAddress, ProMedallionDevice.class);
    }

    @Override
    public BluetoothPeer getReference() {
        return createReference(getBluetoothDevice());
    }

    @Override
    public MedallionType getDeviceType() {
        return MedallionType.PRO;
    }

    @Override
    public ClubSelection createSensorData(byte[] data, String version) {
        // The firmware entry is stored under "0x30" for every Pro device, and getSensorData reads
        // it back under the same key.
        ClubSelection sensorData = new ClubSelection("0x30", version, data);
        MedallionStorage.getInstance().putFirmware(sensorData);
        return sensorData;
    }

    @Override
    public ClubSelection getSensorData() {
        return MedallionStorage.getInstance().getFirmware("0x30");
    }

    @Override
    public ProTag addEquipment(long equipmentId, long equipmentTypeId, long equipmentSubtypeId, BluetoothDevice bluetoothDevice) {
        // Each tag records this device's id, and getEquipmentList finds the tags again by that id.
        ProTag proTag = new ProTag(equipmentId, equipmentTypeId, equipmentSubtypeId, this.id, bluetoothDevice);
        MedallionStorage.getInstance().putProTag(proTag);
        return proTag;
    }

    @Override
    public List getEquipmentList() {
        return MedallionStorage.getInstance().listProTagsByMedallionId(getId());
    }

    /** Moves this medallion's equipment to the default medallion (id 0) and removes this one. */
    @Override
    public void mergeAndReset() {
        // The default device itself has nothing to merge into.
        if (getId() == 0) {
            return;
        }
        ProMedallionDevice defaultDevice = (ProMedallionDevice) MedallionStorage.getInstance().getMedallion(0, ProMedallionDevice.class);
        ArrayList arrayList = new ArrayList();
        if (defaultDevice != null) {
            // The default device's tags are read before it is removed, so they are not lost.
            arrayList.addAll(defaultDevice.getEquipmentList());
            defaultDevice.remove();
        }
        arrayList.addAll(getEquipmentList());
        remove();
        // Example: device 5 with tags A and B, plus a default holding C, ends as a new default
        // with C, A and B, and its device info is copied from device 5.
        ProMedallionDevice merged = create(0, "00:00:00:00:00:00");
        merged.setDeviceInfo(getManufacturerName(), getModelNumber(), getSerialNumber(), getHwRev(), getFirmwareRev(), getSoftwareRev(), getBatteryLevel(), getSystemId(), getLastSeen());
        for (ProTag proTag : (List<ProTag>) arrayList) {
            ProTag newTag = merged.addEquipment(proTag.getEquipmentId(), proTag.getEquipmentTypeId(), proTag.equipmentSubtypeID, proTag.getBluetoothDevice());
            // Restoring state, flags and timestamp keeps each moved tag as it was instead of as a
            // new tag.
            newTag.restore(proTag.getState(), proTag.getFlags(), proTag.getTimestamp());
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("TAG_FW_REW", this.tagFWRev);
            json.put("HAPTIC_FEEDBACK", this.hapticFeedback);
            return json;
        } catch (JSONException e) {
            // The checked JSONException is rethrown as an unchecked exception.
            throw new ThisCannotBeHappenException(e);
        }
    }

    @Override
    public boolean hasFirmware() {
        if (super.hasFirmware()) {
            return true;
        }
        // Otherwise the shared firmware entry must match the tag firmware revision.
        return BaseDevice.matches(getSensorData(), this.tagFWRev);
    }

}
