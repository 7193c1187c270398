package devices;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for a club tag (Pro or KZN): the real tag is not here. A tag only advertises: each
 * swing makes it announce a shot as service data of the tag advertisement service, in the framing
 * that unnamed.ShotMessage reads (tag id u32, shot id u16, flags, battery, signature u16, firmware
 * text). {@link #shot()} gives the raw advertising record of the next shot; the test wiring
 * (src/test/java/devices/DeviceStandIns.java) hands it to Robolectric's BLE scanner.
 */
public class StandInTag {

    public static final UUID ADVERTISEMENT_TAG_SERVICE = UUID.fromString("21fc5a7e-96de-11e7-abc4-cec278b6b50a");

    /** Flag bits of a shot advertisement. */
    public static final int FLAG_SHOT = 1;
    public static final int FLAG_DOUBLE_TAP = 2;

    public final long tagId;
    public final String address;
    public int batteryLevel = 90;
    public String firmwareVersion = "1.0.0.0";
    public int signature = 0x5A5A;
    private int shotId;

    public StandInTag(long tagId, String address) {
        this.tagId = tagId;
        this.address = address;
    }

    public synchronized int getShotId() {
        return shotId;
    }

    /** The record of a new shot (the shot id goes up by one). */
    public synchronized byte[] shot() {
        shotId = (shotId + 1) & 0xFFFF;
        return record(FLAG_SHOT);
    }

    /** The record of a double tap (a tag paired by tapping it twice). */
    public synchronized byte[] doubleTap() {
        return record(FLAG_DOUBLE_TAP);
    }

    /** The service data alone (what AdvertisementMessage.getData holds). */
    public synchronized byte[] serviceData(int flags) {
        byte[] fw = firmwareVersion == null ? new byte[0] : firmwareVersion.getBytes(StandardCharsets.US_ASCII);
        byte[] data = new byte[10 + fw.length];
        System.arraycopy(StandInMedallion.le32(tagId), 0, data, 0, 4);
        data[4] = (byte) shotId;
        data[5] = (byte) (shotId >> 8);
        data[6] = (byte) flags;
        data[7] = (byte) batteryLevel;
        data[8] = (byte) signature;
        data[9] = (byte) (signature >> 8);
        System.arraycopy(fw, 0, data, 10, fw.length);
        return data;
    }

    private byte[] record(int flags) {
        byte[] data = serviceData(flags);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        // AD type 0x21: service data of a 128-bit service
        out.write(1 + 16 + data.length);
        out.write(0x21);
        byte[] service = StandInMedallion.uuidLe(ADVERTISEMENT_TAG_SERVICE);
        out.write(service, 0, 16);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }
}
