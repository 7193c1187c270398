/*
 * Keeps a device's id, hardware and firmware revision strings, battery level and seen flag. Each
 * setter persists the device through the MedallionStorage singleton. Firmware records are fetched
 * and dropped by hardware revision, and hasFirmware checks the stored record against the current
 * firmware revision. toJson and the JSON constructor use the same keys.
 */
package unnamed;

import org.melriria.game.action.base.BluetoothActionManager;
import org.melriria.game.util.ThisCannotBeHappenException;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseDevice extends Device {
    /**
     * Changed only through setSeen, which also persists.
     */
    private boolean isSeen;
    protected final long id;
    protected byte batteryLevel;
    protected String FWRev;
    protected String HWRev;

    /**
     * Clears every entry in the shared storage, not only this device.
     */
    public static void reset() {
        MedallionStorage.getInstance().clearAll();
    }

    public BaseDevice(long id, String mac) {
        super(mac);
        this.id = id;
        this.HWRev = "";
        this.FWRev = "";
        this.batteryLevel = (byte) 0;
        this.isSeen = false;
    }

    /**
     * Missing keys fall back to defaults. The battery value is cut to its low 8 bits.
     */
    public BaseDevice(JSONObject json) {
        super(json);
        this.id = json.optLong("ID", 0);
        this.HWRev = readHwRev(json);
        this.FWRev = json.optString("FW_REW", "");
        this.batteryLevel = (byte) json.optInt("BATTERY_LEVEL", 0);
        this.isSeen = json.optBoolean("IS_SEEN", false);
    }

    /**
     * True only when both arguments are non-null and the record accepts the revision.
     */
    public static boolean matches(ClubSelection clubSelection, String firmwareRev) {
        return (clubSelection == null || firmwareRev == null || !clubSelection.matchesVersion(firmwareRev)) ? false : true;
    }

    // Parses the hex digits after the two-character prefix of the hardware revision.
    public int getHwRevNumber() {
        int i = 0;
        String rev = this.HWRev;
        if (rev != null && rev.length() >= 2) {
            try {
                // For example, "xx1A" parses to 26; a string of exactly two characters throws and
                // yields 0.
                i = Integer.parseInt(this.HWRev.substring(2), 16);
            } catch (NumberFormatException unused) {
                i = 0;
            }
        }
        return i;
    }

    /**
     * Drops the device from storage and erases the Bluetooth event actions keyed by its MAC.
     */
    public void remove() {
        MedallionStorage.getInstance().removeMedallion2(this);
        BluetoothActionManager.getInstance().eraseEventActions(this.mac);
    }

    public abstract MedallionType getKind();

    public String getFirmwareRev() {
        return this.FWRev;
    }

    public String getHwRev() {
        return this.HWRev;
    }

    /**
     * Builds a record for this hardware revision from the given bytes and version and stores it
     * before returning it.
     */
    public ClubSelection queueUpdate(byte[] data, String version) {
        ClubSelection clubSelection = new ClubSelection(this.HWRev, version, data);
        MedallionStorage.getInstance().putFirmware(clubSelection);
        return clubSelection;
    }

    public ClubSelection getRecord() {
        return MedallionStorage.getInstance().getFirmware(this.HWRev);
    }

    public void requestRefresh() {
        MedallionStorage.getInstance().removeFirmware(this.HWRev);
    }

    public long getId() {
        return this.id;
    }

    public long getDeviceNumber() {
        return this.id;
    }

    public String getHardwareRevision() {
        return this.HWRev;
    }

    /** The connection spec of the device; null for a device that has none. */
    public DeviceWithCustomService getInfo() {
        return null;
    }

    /**
     * False when no record is stored for the hardware revision or the firmware revision is null.
     */
    public boolean hasFirmware() {
        return matches(getRecord(), getFirmwareRev());
    }

    public byte getBatteryLevel() {
        return this.batteryLevel;
    }

    public void setSeen(boolean seen) {
        this.isSeen = seen;
        MedallionStorage.getInstance().putMedallion(this);
    }

    public final void setBatteryLevel(byte level) {
        // Keeps the current firmware revision and persists the device.
        setBatteryAndFirmware(level, this.FWRev);
    }

    public final void setBatteryAndFirmware(byte level, String firmwareRev) {
        this.batteryLevel = level;
        this.FWRev = firmwareRev;
        MedallionStorage.getInstance().putMedallion(this);
    }

    @Override
    JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("ID", this.id);
            json.put("HW_REW", this.HWRev);
            json.put("FW_REW", this.FWRev);
            // The byte widens signed, so levels above 127 are written as negatives.
            json.put("BATTERY_LEVEL", (int) this.batteryLevel);
            json.put("IS_SEEN", this.isSeen);
            return json;
        } catch (JSONException e) {
            throw new ThisCannotBeHappenException(e);
        }
    }

    @Override
    public String toString() {
        try {
            // Pretty-prints with an indent of 4.
            return toJson().toString(4);
        } catch (JSONException e) {
            e.printStackTrace();
            return "Cannot parse";
        }
    }

    public void setVersions(String hwRev, String fwRev, byte batteryLevel) {
        this.HWRev = hwRev;
        this.FWRev = fwRev;
        this.batteryLevel = batteryLevel;
        MedallionStorage.getInstance().putMedallion(this);
    }

    public static String readHwRev(JSONObject json) {
        return json.optString("HW_REW", "");
    }
}
