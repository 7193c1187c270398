/*
 * Holds a paired medallion's last reported state in fields that start empty ("0" for the serial)
 * for a new device, or are read from JSON under fixed keys that toJson writes back unchanged. Each
 * setter of reported state assigns its fields and then calls
 * MedallionStorage.getInstance().putMedallion(this), so storage gets the medallion once per
 * report. The alias accessors resolve in pairs that call each other, ending in whichever name the
 * subclass overrides. clearState and delete forget the medallion through BaseDevice's remove.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.melriria.game.util.ThisCannotBeHappenException;

/**
 * A paired medallion (Pro, KZN or Live 2) with what it last reported of itself (device information,
 * battery, the tags' firmware, haptic feedback) and the tags paired to it. Saved in MedallionStorage.
 * The subclasses name some members differently; each pair below maps one name onto the other, so a
 * subclass overrides one of the two.
 */
public abstract class MedallionDevice extends BaseDevice {

    public String tagFWRev;
    public boolean hapticFeedback;
    protected String name;
    protected String manufacturerName;
    protected String modelNumber;
    protected String serialNumber;
    protected String softwareRev;
    protected String systemId;
    protected long lastSeen;
    protected byte modelType;
    /**
     * Transient, so serialization that honours the keyword leaves it out, and neither constructor
     * sets it: a built or reloaded medallion starts with it false until prepareForClear or
     * updateDeviceInfoWithTags sets it.
     */
    private transient boolean updating;

    public MedallionDevice(long id, String macAddress) {
        super(id, macAddress);
        name = "";
        manufacturerName = "";
        modelNumber = "";
        // The serial is kept as text; "0" makes getSerialNumber return 0 until a report sets a
        // real one.
        serialNumber = "0";
        softwareRev = "";
        systemId = "";
    }

    public MedallionDevice(JSONObject json) {
        super(json);
        name = json.optString("NAME", "");
        manufacturerName = json.optString("MANUFACTURER", "");
        modelNumber = json.optString("MODEL", "");
        // Missing keys fall back to the same defaults as the id constructor, so JSON without one
        // of these keys loads like a new medallion for that field; lastSeen and modelType default
        // to 0.
        serialNumber = json.optString("SERIAL", "0");
        softwareRev = json.optString("SW_REW", "");
        systemId = json.optString("SYSTEM_ID", "");
        lastSeen = json.optLong("LAST_SEEN", 0);
        // MODEL_TYPE is written as a byte and read back as an int, and the cast keeps the low
        // eight bits, so a stored value round-trips unchanged.
        modelType = (byte) json.optInt("MODEL_TYPE", 0);
    }

    /** Every stored medallion of every kind. */
    public static List getDefaultTags() {
        return ActionRepository.getMedallions(MedallionDevice.class);
    }

    @Override
    JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("NAME", name);
            json.put("MANUFACTURER", manufacturerName);
            json.put("MODEL", modelNumber);
            json.put("SERIAL", serialNumber);
            json.put("SW_REW", softwareRev);
            json.put("SYSTEM_ID", systemId);
            json.put("LAST_SEEN", lastSeen);
            json.put("MODEL_TYPE", modelType);
            return json;
        } catch (JSONException e) {
            throw new ThisCannotBeHappenException(e);
        }
    }

    // --- kind: getType (KZN) / getDeviceType (Pro)

    public MedallionType getType() {
        // getType and getDeviceType call each other, so a subclass must override one of them;
        // otherwise a call to either, or to getKind or getMedallionType, which go through getType,
        // recurses until StackOverflowError.
        return getDeviceType();
    }

    public MedallionType getDeviceType() {
        return getType();
    }

    @Override
    public MedallionType getKind() {
        return getType();
    }

    public MedallionType getMedallionType() {
        return getType();
    }

    // --- connection: getSpec (KZN) / getReference (Pro)

    public DeviceWithCustomService getSpec() {
        // The same rule holds here. getSpec casts whatever getReference returns, so an override of
        // getReference must return a DeviceWithCustomService or the cast throws
        // ClassCastException. getConnectionSpec, getInfo, getDeviceInfo and getKey all end in
        // getSpec.
        return (DeviceWithCustomService) getReference();
    }

    public BluetoothPeer getReference() {
        return getSpec();
    }

    public BaseSpec getConnectionSpec() {
        return getSpec();
    }

    @Override
    public DeviceWithCustomService getInfo() {
        return getSpec();
    }

    public DeviceWithCustomService getDeviceInfo() {
        return getSpec();
    }

    public BluetoothDevice getMedallion() {
        return getBluetoothDevice();
    }

    public BluetoothDevice getConnectionId() {
        return getBluetoothDevice();
    }

    // --- the tags' firmware: getPacket/buildPacket (KZN) / getSensorData/createSensorData (Pro)

    public ClubSelection getPacket() {
        // The tag firmware pairs work the same way: getTagFirmware, getTagRecord and
        // getSelectedClub read through getPacket, and queueTagUpdate goes through buildPacket, so
        // each needs the subclass to override one name of its pair.
        return getSensorData();
    }

    public ClubSelection getSensorData() {
        return getPacket();
    }

    public ClubSelection buildPacket(byte[] data, String version) {
        return createSensorData(data, version);
    }

    public ClubSelection createSensorData(byte[] data, String version) {
        return buildPacket(data, version);
    }

    public ClubSelection queueTagUpdate(byte[] data, String version) {
        return buildPacket(data, version);
    }

    public ClubSelection getTagFirmware() {
        return getPacket();
    }

    public ClubSelection getTagRecord() {
        return getPacket();
    }

    public ClubSelection getSelectedClub() {
        return getPacket();
    }

    public String getTagFirmwareRev() {
        return tagFWRev;
    }

    // --- tags: getEquipment/createEquipment (KZN) / getEquipmentList/addEquipment (Pro)

    public List getEquipment() {
        // getTags and getAssociatedTags read through getEquipment, so a subclass overrides
        // getEquipment or getEquipmentList.
        return getEquipmentList();
    }

    public List getEquipmentList() {
        return getEquipment();
    }

    public List getTags() {
        return getEquipment();
    }

    public List getAssociatedTags() {
        return getEquipment();
    }

    /**
     * The arguments pass through in order, so what the three ids mean is set by whichever name the
     * subclass overrides.
     */
    public TagRecord createEquipment(long tagType, long mfgID, long typeID, BluetoothDevice device) {
        return addEquipment(tagType, mfgID, typeID, device);
    }

    public TagRecord addEquipment(long equipmentId, long equipmentTypeId, long equipmentSubtypeId, BluetoothDevice device) {
        return createEquipment(equipmentId, equipmentTypeId, equipmentSubtypeId, device);
    }

    // --- merging into the local medallion (id 0): migrateDevices (KZN) / mergeAndReset (Pro)

    public void migrateDevices() {
        // Overriding neither merge method makes a call to either one recurse.
        mergeAndReset();
    }

    public void mergeAndReset() {
        migrateDevices();
    }

    // --- firmware present: isValid (KZN) / hasFirmware (Pro)

    public boolean isValid() {
        // Unlike the other pairs, this one ends in BaseDevice: isValid calls super.hasFirmware, so
        // with no override hasFirmware returns BaseDevice's answer instead of recursing.
        return super.hasFirmware();
    }

    @Override
    public boolean hasFirmware() {
        return isValid();
    }

    public void delete() {
        remove();
    }

    /** Before the cloud drops the medallion's tags: no firmware update may start on it. */
    public void prepareForClear() {
        // Only the flag changes and nothing is stored, so the flag lives only in this object.
        updating = true;
    }

    /** Forgets the medallion and its tags. */
    public void clearState() {
        // Tags are removed from storage before the medallion itself, and that step is skipped when
        // getEquipment returns null.
        List tags = getEquipment();
        if (tags != null) {
            MedallionStorage.getInstance().removeTags(tags);
        }
        remove();
    }

    public boolean isUpdating() {
        return updating;
    }

    public boolean isHapticFeedbackEnabled() {
        return hapticFeedback;
    }

    public void setHapticFeedbackEnabled(boolean enabled) {
        hapticFeedback = enabled;
        // Stores the whole medallion, as every setter below does.
        MedallionStorage.getInstance().putMedallion(this);
    }

    // --- device information

    public String getName() {
        return name;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public String getManufacturer() {
        return manufacturerName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getModel() {
        return modelNumber;
    }

    public long getSerialNumber() {
        // The text is trimmed first, so " 1234 " gives 1234; text that is not a whole number in
        // long range, such as "A12", gives 0 instead of an exception.
        try {
            return Long.parseLong(serialNumber.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getFirmwareRevision() {
        return FWRev;
    }

    public String getFirmwareVersion() {
        return FWRev;
    }

    public String getSoftwareRev() {
        return softwareRev;
    }

    public String getSoftwareRevision() {
        return softwareRev;
    }

    public String getSystemId() {
        return systemId;
    }

    /** The key that connections to this medallion go by: its spec. */
    public DeviceWithCustomService getKey() {
        return getSpec();
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public long getLastSyncTime() {
        return lastSeen;
    }

    public void setDeviceInfo(String manufacturer, String model, long serial, String hwRev, String fwRev, String swRev, byte battery, String systemId, long lastSeen) {
        this.manufacturerName = manufacturer;
        this.modelNumber = model;
        // The serial arrives as a number and is kept as its decimal text, which getSerialNumber
        // parses back.
        this.serialNumber = Long.toString(serial);
        this.HWRev = hwRev;
        this.FWRev = fwRev;
        this.softwareRev = swRev;
        this.batteryLevel = battery;
        this.systemId = systemId;
        this.lastSeen = lastSeen;
        MedallionStorage.getInstance().putMedallion(this);
    }

    public void setInfo(String name, long serial, String model, String hwRev, String fwRev, String swRev, String manufacturer, byte battery, long lastSeen) {
        this.name = name;
        // Passes the current systemId back in, so this call keeps the stored system id; only the
        // name is set here before setDeviceInfo stores.
        setDeviceInfo(manufacturer, model, serial, hwRev, fwRev, swRev, battery, systemId, lastSeen);
    }

    /** What the medallion reported when it connected; it counts as seen now. */
    public void updateDeviceInfo(String name, String manufacturer, String model, String hwRev, String fwRev, String swRev, byte battery) {
        this.name = name;
        this.manufacturerName = manufacturer;
        this.modelNumber = model;
        this.HWRev = hwRev;
        this.FWRev = fwRev;
        this.softwareRev = swRev;
        this.batteryLevel = battery;
        // Stamps lastSeen with the wall clock in milliseconds; serial and system id are left as
        // they were.
        this.lastSeen = System.currentTimeMillis();
        MedallionStorage.getInstance().putMedallion(this);
    }

    /** Versions and type that a Live 2 medallion reported when it was paired. */
    public void update(String name, long serial, String model, String hwRev, String fwRev, byte battery, byte type) {
        // Sets the model type but leaves manufacturer, software revision, system id and lastSeen
        // as they were.
        this.name = name;
        this.serialNumber = Long.toString(serial);
        this.modelNumber = model;
        this.HWRev = hwRev;
        this.FWRev = fwRev;
        this.batteryLevel = battery;
        this.modelType = type;
        MedallionStorage.getInstance().putMedallion(this);
    }

    public void updateDeviceInfoWithTags(String name, String manufacturer, String model, String hwRev, String fwRev, String swRev, byte battery, String tagFwRev, boolean busy) {
        // Tag firmware and the busy flag are set first, so they are already in place when
        // updateDeviceInfo stores the medallion.
        this.tagFWRev = tagFwRev;
        this.updating = busy;
        updateDeviceInfo(name, manufacturer, model, hwRev, fwRev, swRev, battery);
    }
}
