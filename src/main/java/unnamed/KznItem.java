/*
 * A KZN-type medallion device that keeps all of its state in the MedallionStorage singleton:
 * instances, their KznTag equipment and a firmware packet stored under the key "0x30" are listed,
 * looked up and saved there. Two extra fields, the tag firmware revision and haptic feedback, are
 * added to the superclass JSON form and read back with defaults by the JSON constructor.
 * migrateDevices merges this medallion and any stored medallion with id 0 into a fresh local
 * medallion with id 0. The new medallion carries over this item's info and re-creates every
 * collected tag.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

import org.melriria.game.util.ThisCannotBeHappenException;
import org.json.JSONException;
import org.json.JSONObject;

public class KznItem extends MedallionDevice {


    /**
     * Starts with an empty tag firmware revision and haptic feedback off, the same defaults the
     * JSON constructor uses when keys are missing.
     */
    public KznItem(long id, String masterMACAddress) {
        super(id, masterMACAddress);
        tagFWRev = "";
        hapticFeedback = false;
    }

    public static ConnectionInfo createSpec(BluetoothDevice device) {
        return new ConnectionInfo(device, KznItem.class, GattUuid.KZN_MEDALLION_SERVICE);
    }

    public KznItem(JSONObject obj) {
        super(obj);
        // The key TAG_FW_REW must match the one written in toJson, or the value is lost on a round
        // trip.
        this.tagFWRev = obj.optString("TAG_FW_REW", "");
        this.hapticFeedback = obj.optBoolean("HAPTIC_FEEDBACK", false);
    }

    public static List getAll() {
        return MedallionStorage.getInstance().listMedallions(KznItem.class);
    }

    public static KznItem getById(long id) {
        return (KznItem) MedallionStorage.getInstance().getMedallion(id, KznItem.class);
    }

    public static KznItem getByAddress(String address) {
        return (KznItem) MedallionStorage.getInstance().findMedallionByMac(address, KznItem.class);
    }

    @Override
    public ConnectionInfo getSpec() {
        return KznItem.createSpec(getDevice());
    }

    @Override
    public BaseSpec getConnectionSpec() {
        return getSpec();
    }

    @Override
    public ClubSelection getPacket() {
        return MedallionStorage.getInstance().getFirmware("0x30");
    }

    /**
     * The medallion is stored before it is returned, so getById and getAll can find it at once.
     */
    public static KznItem createLocal(long masterId, String masterMACAddress) {
        KznItem localItem = new KznItem(masterId, masterMACAddress);
        MedallionStorage.getInstance().putMedallion(localItem);
        return localItem;
    }

    @Override
    public ClubSelection buildPacket(byte[] rawData, String rawHex) {
        ClubSelection packet = new ClubSelection("0x30", rawHex, rawData);
        MedallionStorage.getInstance().putFirmware(packet);

        return packet;
    }

    @Override
    public MedallionType getType() {
        return MedallionType.KZN;
    }

    @Override
    public void migrateDevices() {
        // Id 0 is already the local medallion, so there is nothing to merge into it.
        if(getId() == 0) {
            return;
        }

        // Merge the equipment of the existing local medallion (id 0) and this one into a fresh local medallion
        KznItem oldItem = (KznItem) MedallionStorage.getInstance().getMedallion(0, KznItem.class);
        List<KznTag> savedDevices = new ArrayList<>();

        if(oldItem != null) {
            // Tags are collected into savedDevices before each delete, because getEquipment reads
            // them from storage by medallion id.
            savedDevices.addAll(oldItem.getEquipment());
            oldItem.delete();
        }

        savedDevices.addAll(getEquipment());
        delete();

        // Created only after both deletes, so the new medallion is the only one left with id 0.
        KznItem newItem = KznItem.createLocal(0, "00:00:00:00:00:00");
        newItem.setInfo(getName(), getSerialNumber(), getModelNumber(), getHardwareRevision(), getFirmwareRevision(), getSoftwareRevision(), getManufacturerName(), getBatteryLevel(), getLastSyncTime());

        for (KznTag tag : savedDevices) {
            // Each saved tag is rebuilt under the new medallion with its type, IDs, device, name,
            // position and flags.
            newItem.createEquipment(tag.getTagType(), tag.getMfgID(), tag.equipmentSubtypeID, tag.getDevice()).setProperties(tag.getName(), tag.getPosition(), tag.getFlags());
        }
    }

    @Override
    public List getEquipment() {
        return MedallionStorage.getInstance().listTagsByMedallionId(getId());
    }

    @Override
    public KznTag createEquipment(long tagType, long mfgID, long typeID, BluetoothDevice bleDevice) {
        // The tag records this medallion's id, which is the id getEquipment lists tags by.
        KznTag kznTag = new KznTag(tagType, mfgID, typeID, this.id, bleDevice);
        MedallionStorage.getInstance().putKznTag(kznTag);

        return kznTag;
    }

    @Override
    public JSONObject toJson() {
        JSONObject ret = super.toJson();
        try {
            ret.put("TAG_FW_REW", this.tagFWRev);
            ret.put("HAPTIC_FEEDBACK", this.hapticFeedback);
            return ret;
        } catch (JSONException e) {
            throw new ThisCannotBeHappenException(e);
        }
    }

    @Override
    public boolean isValid() {
        // If the base check fails, validity falls back to comparing the stored "0x30" packet with
        // tagFWRev; if the base check passes, that result alone is enough.
        if (!super.isValid()) {
            return BaseDevice.matches(this.getPacket(), this.tagFWRev);
        }

        return true;
    }
}
