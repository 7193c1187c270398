/*
 * Adds a state and a flag word to the stored tag record, and routes lookups and saves through the
 * shared MedallionStorage instance. A tag built from JSON reads STATE and FLAGS with 0 as the
 * default. toJson writes them back beside the base fields. Each change is saved through onChanged.
 * Several accessors return inherited fields under other names.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.melriria.game.util.ThisCannotBeHappenException;

/** A Pro club tag paired to a Pro medallion, saved in MedallionStorage ("prefs_pro_tag"). */
public class ProTag extends TagRecord {

    /**
     * Both stay 0 for a tag built from a device, and for JSON that lacks the key.
     */
    public int state;
    public int flags;

    public ProTag(long tagId, long userEquipmentId, long equipmentSubtypeId, long medallionId, BluetoothDevice device) {
        super(tagId, userEquipmentId, equipmentSubtypeId, medallionId, device);
    }

    public ProTag(JSONObject json) {
        super(json);
        state = json.optInt("STATE", 0);
        flags = json.optInt("FLAGS", 0);
    }

    /** The spec that finds Pro tags (a null device: any tag). */
    public static ConnectionInfo create(BluetoothDevice device) {
        // Pairs the device with this class and the Pro tag service UUID.
        return new ConnectionInfo(device, ProTag.class, GattUuid.PRO_TAG_SERVICE);
    }

    public static ConnectionInfo forDevice(BluetoothDevice device) {
        return create(device);
    }

    public static ProTag findById(long tagId) {
        return MedallionStorage.getInstance().findProTagById(tagId);
    }

    public static ProTag loadById(long tagId) {
        return findById(tagId);
    }

    /** By the tag's MAC address. */
    public static ProTag findByName(String mac) {
        return MedallionStorage.getInstance().findProTagByMac(mac);
    }

    public static List<ProTag> listAll() {
        return MedallionStorage.getInstance().listProTags();
    }

    @Override
    public MedallionDevice getDetails() {
        // Resolves the paired medallion from the stored medallion id.
        return ProMedallionDevice.findById(medallionID);
    }

    @Override
    public void onChanged() {
        MedallionStorage.getInstance().putProTag(this);
    }

    /**
     * The equipment id returned here is the tag id, and the equipment type id below is the
     * user-equipment id.
     */
    public long getEquipmentId() {
        return tagId;
    }

    public long getEquipmentTypeId() {
        return userEquipmentID;
    }

    public String getFirmwareRev() {
        return FWRev;
    }

    public long getSubtypeId() {
        return equipmentSubtypeID;
    }

    public int getState() {
        return state;
    }

    public int getFlags() {
        return flags;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** Takes over a former tag's state, flags and time. */
    public void restore(int state, int flags, long timestamp) {
        // All three are set before the single save in onChanged, so that save writes them
        // together.
        this.state = state;
        this.flags = flags;
        this.timestamp = timestamp;
        onChanged();
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        // put with a constant key and an int value does not fail in practice, so the checked
        // exception is wrapped instead of declared.
        try {
            json.put("STATE", state);
            json.put("FLAGS", flags);
        } catch (JSONException e) {
            throw new ThisCannotBeHappenException(e);
        }
        return json;
    }
}
