/*
 * Models a tag as a Device keyed by its Bluetooth address. It carries fixed equipment, subtype and
 * medallion IDs plus mutable firmware, battery and timestamp status. A record is built either from
 * a live BluetoothDevice with placeholder status, or from JSON in the shape toJson writes, since
 * the JSON constructor reads back the same keys. updateStatus replaces all three status fields and
 * then calls the subclass hook onChanged. Several getters are aliases that return the same field
 * under another name.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.Collections;
import java.util.Date;

import org.melriria.game.util.ThisCannotBeHappenException;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TagRecord extends Device {
  public final long userEquipmentID;
  public final long equipmentSubtypeID;
  public final long medallionID;

  public String FWRev;
  /**
   * Stored as a signed byte, so a JSON value above 127 wraps; 200 becomes -56.
   */
  public byte batteryLevel;
  /**
   * Milliseconds since the epoch, as given by Date.getTime; 0 until a status is set or read.
   */
  public long timestamp;
  public final long tagId;

  public byte getBatteryLevel() {
    return batteryLevel;
  }

  public long getEquipmentSubtypeID() {
    return equipmentSubtypeID;
  }

  public String getFWRev() {
    return FWRev;
  }

  public Date getTimestampDate() {
    return new Date(timestamp);
  }

  public abstract MedallionDevice getDetails();

  public long getTagId() {
    return tagId;
  }

  public long getUserEquipmentID() {
    return userEquipmentID;
  }

  public long getUserEquipmentId() {
    return userEquipmentID;
  }

  public long getEquipmentSubtypeId() {
    return equipmentSubtypeID;
  }

  public long getClubId() {
    return userEquipmentID;
  }

  public long getClubTypeId() {
    return equipmentSubtypeID;
  }

  public String getFirmwareVersion() {
    return FWRev;
  }

  public MedallionDevice getMedallion() {
    return getDetails();
  }

  public TagRecord(
    long tagId, long userEquipmentID,
    long equipmentSubtypeID, long medallionID, BluetoothDevice device
  ) {
    super(device.getAddress());

    this.tagId = tagId;

    this.userEquipmentID = userEquipmentID;
    this.equipmentSubtypeID = equipmentSubtypeID;
    this.medallionID = medallionID;

    this.FWRev = "";
    // A fresh record reports -1, whereas a JSON record lacking BATTERY_LEVEL reports 0.
    this.batteryLevel = -1;
    this.timestamp = 0;
  }

  public abstract void onChanged();

  public static ConnectionInfo createEmpty() {
    return new ConnectionInfo(null, null, null);
  }

  /**
   * A missing or unparsable TAG_ID yields 0, which cannot be told apart from a real id of 0.
   */
  public static long tagIdFromJson(JSONObject json) {
    return json.optLong("TAG_ID", 0);
  }

  @Override
  public JSONObject toJson() {
    // Starts from the Device fields and adds this record's keys, which the JSON constructor
    // mirrors.
    JSONObject json = super.toJson();
    try {
      json.put("TAG_ID", tagId);
      json.put("EQUIPMENT_ID", userEquipmentID);
      json.put("EQUIPMENT_SUBTYPE_ID", equipmentSubtypeID);
      json.put("MEDALLION_ID", medallionID);
      json.put("TAG_FW_REW", FWRev);
      json.put("BATTERY_LEVEL", batteryLevel);
      json.put("TIMESTAMP", timestamp);
    } catch (JSONException e) {
      throw new ThisCannotBeHappenException(e);
    }
    return json;
  }

  @Override
  public String toString() {
    return toJson().toString();
  }

  public void updateStatus(String FWRev, byte batteryLevel, Date date) {
    this.FWRev = FWRev;
    this.batteryLevel = batteryLevel;
    // A null date throws here after FWRev and batteryLevel are already overwritten, so onChanged
    // is then skipped.
    this.timestamp = date.getTime();

    onChanged();
  }

  public TagRecord(JSONObject json) {
    super(json);

    tagId = tagIdFromJson(json);

    userEquipmentID = json.optLong("EQUIPMENT_ID", 0);
    equipmentSubtypeID = json.optLong("EQUIPMENT_SUBTYPE_ID", 0);
    medallionID = json.optLong("MEDALLION_ID", 0);

    FWRev = json.optString("TAG_FW_REW", "");
    batteryLevel = (byte) json.optInt("BATTERY_LEVEL", 0);
    timestamp = json.optLong("TIMESTAMP", 0);
  }

  public void save() {
    MedallionStorage.getInstance().removeTags(Collections.singletonList(this));
  }
}
