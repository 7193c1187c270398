/*
 * A paired tag record that stores a name, position, flags and status next to the fields of
 * TagRecord. Lookups go to the MedallionStorage singleton, and every change made through
 * setProperties or onChanged writes the tag back there with putKznTag. The JSON constructor and
 * toJson use the same four keys, so a saved tag reads back with these values.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.melriria.game.util.ThisCannotBeHappenException;

/** A KZN club tag paired to a KZN medallion, saved in MedallionStorage ("prefs_kzn_tag"). */
public class KznTag extends TagRecord {

    public String name;
    public int position;
    public int flags;
    public int status;

    public KznTag(long tagType, long mfgId, long subtypeId, long medallionId, BluetoothDevice device) {
        super(tagType, mfgId, subtypeId, medallionId, device);
        name = "";
    }

    /**
     * Missing keys give an empty name and zeros, so JSON without these keys still loads.
     */
    public KznTag(JSONObject json) {
        super(json);
        name = json.optString("NAME", "");
        position = json.optInt("POSITION", 0);
        flags = json.optInt("FLAGS", 0);
        status = json.optInt("STATUS", 0);
    }

    /** The spec that finds KZN tags (a null device: any tag). */
    public static ConnectionInfo create(BluetoothDevice device) {
        return new ConnectionInfo(device, KznTag.class, GattUuid.KZN_TAG_SERVICE);
    }

    /**
     * forDevice makes the same call as create.
     */
    public static ConnectionInfo forDevice(BluetoothDevice device) {
        return create(device);
    }

    public static KznTag findById(long tagId) {
        return MedallionStorage.getInstance().findTagById(tagId);
    }

    public static KznTag loadById(long tagId) {
        return findById(tagId);
    }

    /** By the tag's MAC address. */
    public static KznTag findByName(String mac) {
        return MedallionStorage.getInstance().findTagByMac(mac);
    }

    public static List<KznTag> listAll() {
        return MedallionStorage.getInstance().listKznTags();
    }

    @Override
    public MedallionDevice getDetails() {
        return KznItem.getById(medallionID);
    }

    @Override
    public void onChanged() {
        MedallionStorage.getInstance().putKznTag(this);
    }

    public long getTagType() {
        return tagId;
    }

    /**
     * getMfgID and getClubId both return userEquipmentID.
     */
    public long getMfgID() {
        return userEquipmentID;
    }

    public long getClubId() {
        return userEquipmentID;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public int getFlags() {
        return flags;
    }

    public int getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * status keeps its old value; onChanged saves the tag, so callers need no separate save.
     */
    public KznTag setProperties(String name, int position, int flags) {
        this.name = name;
        this.position = position;
        this.flags = flags;
        onChanged();
        return this;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("NAME", name);
            json.put("POSITION", position);
            json.put("FLAGS", flags);
            json.put("STATUS", status);
        } catch (JSONException e) {
            // The keys are constants and the values are a string and ints, so put does not throw
            // here; the checked exception is only rethrown unchecked.
            throw new ThisCannotBeHappenException(e);
        }
        return json;
    }
}
