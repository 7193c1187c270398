package unnamed;

/**
 * One club tag as the medallion reports it while its tags are synced with the user's tags on the
 * server: the tag id, the user equipment (club) it is paired to, and what the medallion last heard
 * from it (firmware version, battery level).
 */
public final class TagResult {
    public final long tagId;
    public final long userEquipmentId;
    public final String firmwareVersion;
    public final int batteryLevel;

    public TagResult(long tagId, long userEquipmentId, String firmwareVersion, int batteryLevel) {
        this.tagId = tagId;
        this.userEquipmentId = userEquipmentId;
        this.firmwareVersion = firmwareVersion;
        this.batteryLevel = batteryLevel;
    }

    public long getTagId() {
        return tagId;
    }

    public long getUserEquipmentId() {
        return userEquipmentId;
    }

    @Override
    public String toString() {
        return "TagResult{tag=" + tagId + ", club=" + userEquipmentId + ", fw=" + firmwareVersion + ", battery=" + batteryLevel + "}";
    }
}
