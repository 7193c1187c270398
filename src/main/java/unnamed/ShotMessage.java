package unnamed;

import java.nio.charset.StandardCharsets;

import org.melriria.game.bluetooth.throwable.BluetoothInvalidDataException;

/**
 * A tag's shot advertisement. The tags' framing: bytes 0-3 the tag id, 4-5 the shot id (both
 * little-endian), 6 flags (bit 0 a shot, bit 1 a double tap), 7 the battery in percent, 8-9 a
 * signature, then the firmware version as text (absent in older tags).
 */
public class ShotMessage {

    private final RegionTag tagType;
    private final long tagId;
    private final int shotId;
    private final int flags;
    private final int batteryLevel;
    private final int signature;
    private final String firmwareVersion;

    public ShotMessage(AdvertisementMessage advertisement) throws BluetoothInvalidDataException {
        byte[] data = advertisement.getData();
        if (data == null || data.length < 10) {
            throw new BluetoothInvalidDataException("shot advertisement should hold at least 10 bytes");
        }
        Class kind = advertisement.getTag() == null ? null : advertisement.getTag().getSerializedClass();
        this.tagType = kind == KznTag.class ? RegionTag.KZN_TAG : RegionTag.PRO_TAG;
        this.tagId = TagCodec.readUInt32(0, data);
        this.shotId = TagCodec.readUnsignedShort(4, data);
        this.flags = data[6] & 0xFF;
        this.batteryLevel = data[7] & 0xFF;
        this.signature = TagCodec.readUnsignedShort(8, data);
        String version = new String(data, 10, data.length - 10, StandardCharsets.US_ASCII).trim();
        this.firmwareVersion = version.isEmpty() ? null : version;
    }

    public RegionTag getTagType() {
        return tagType;
    }

    public long getTagId() {
        return tagId;
    }

    public int getShotId() {
        return shotId;
    }

    public boolean isShot() {
        return (flags & 1) != 0;
    }

    public boolean isDoubleTap() {
        return (flags & 2) != 0;
    }

    public boolean isDoubleTapDetected() {
        return isDoubleTap();
    }

    /** The advertisement in words, for a details view. */
    public String getInfo() {
        return "Tag id: " + tagId + "\nShot id: " + shotId + (isShot() ? "\nshot" : "") + (isDoubleTap() ? "\ndouble tap" : "")
                + "\nbattery: " + batteryLevel + "%\nsignature: " + signature + "\nFW version: " + firmwareVersion;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getSignature() {
        return signature;
    }

    /** Null when the tag doesn't send it. */
    public String getFirmwareVersion() {
        return firmwareVersion;
    }
}
