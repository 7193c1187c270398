/*
 * Builds a shot record either from a medallion's raw bytes or from the JSON that toJson writes. It
 * keeps the tag id, shot id, time, GPRMC text, medallion id, variant and an optional location. The
 * byte constructor takes the location from the parsed GPRMC fix unless both coordinates are zero.
 * The JSON constructor takes it only when a latitude key exists. Several getters return the same
 * field under different names, and readGroupId and getGroupId derive the same key from the same
 * tag and shot id.
 */
package unnamed;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.melriria.game.bluetooth.throwable.BluetoothInvalidDataException;

/**
 * A shot that a medallion reports. The medallion's framing: bytes 0-3 the tag id, 4-7 the tag's shot
 * id, 8-11 the shot time in seconds (all little-endian), then the medallion's GPS fix at that time as
 * an NMEA $GPRMC sentence (empty when it had none). Kept as JSON by DeviceStateManager.
 */
public class CoordinateUtil {

    private final long tagId;
    private final long shotId;
    private final Date timestamp;
    private final String gprmc;
    private final long medallionId;
    private final TagUtils.Category variant;
    private LatLng location;

    public CoordinateUtil(byte[] data, long medallionId, BluetoothPeer medallion) throws BluetoothInvalidDataException {
        // Anything shorter than the 12-byte header is rejected; exactly 12 bytes leaves an empty
        // GPRMC string.
        if (data == null || data.length < 12) {
            throw new BluetoothInvalidDataException("shot data should hold at least 12 bytes");
        }
        this.tagId = TagCodec.readUInt32(0, data);
        this.shotId = TagCodec.readUInt32(4, data);
        // Multiplying by 1000L keeps the product in long while turning seconds into the
        // milliseconds Date expects.
        this.timestamp = new Date(TagCodec.readUInt32(8, data) * 1000L);
        this.gprmc = new String(data, 12, data.length - 12, StandardCharsets.US_ASCII).trim();
        this.medallionId = medallionId;
        // Medallions that are not a DeviceWithCustomService default to the PRO category.
        this.variant = medallion instanceof DeviceWithCustomService ? TagUtils.categoryOf((DeviceWithCustomService) medallion) : TagUtils.Category.PRO;
        Location fix = NmeaParser.parseSentence(gprmc);
        // A fix at exactly 0,0 counts as no fix, so location stays null and isTracked returns
        // false.
        if (fix.getLatitude() != 0 || fix.getLongitude() != 0) {
            this.location = new LatLng(fix.getLatitude(), fix.getLongitude());
        }
    }

    public CoordinateUtil(JSONObject json) throws JSONException {
        this.tagId = json.getLong("tag_id");
        this.shotId = json.getLong("shot_id");
        this.timestamp = new Date(json.getLong("timestamp"));
        // Missing optional keys fall back to an empty GPRMC, medallion id -1 and the PRO variant.
        // A missing tag_id, shot_id or timestamp throws JSONException, and an unknown variant name
        // makes valueOf throw IllegalArgumentException.
        this.gprmc = json.optString("gprmc", "");
        this.medallionId = json.optLong("medallion_id", -1);
        this.variant = TagUtils.Category.valueOf(json.optString("variant", TagUtils.Category.PRO.name()));
        if (json.has("latitude")) {
            this.location = new LatLng(json.getDouble("latitude"), json.getDouble("longitude"));
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("tag_id", tagId);
            json.put("shot_id", shotId);
            json.put("timestamp", timestamp.getTime());
            json.put("gprmc", gprmc);
            json.put("medallion_id", medallionId);
            json.put("variant", variant.name());
            if (location != null) {
                json.put("latitude", location.latitude);
                json.put("longitude", location.longitude);
            }
        } catch (JSONException e) {
            // Rethrown unchecked so toJson declares no exception; put can fail here only on a NaN
            // or infinite coordinate.
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** The key that tells one shot from another: made of the tag and its shot id. */
    public static int readGroupId(JSONObject json) {
        // optLong gives 0 for a missing key, so a record lacking both ids gets key 0.
        return groupId(json.optLong("tag_id"), json.optLong("shot_id"));
    }

    private static int groupId(long tagId, long shotId) {
        // Tag id times 1,000,003 plus shot id, truncated to int. For example, tag 2 and shot 5
        // give 2,000,011, and large ids wrap in the low 32 bits.
        return (int) (tagId * 1_000_003L + shotId);
    }

    public static long readId(JSONObject json) {
        return json.optLong("shot_id");
    }

    public static String formatCoordinate(double value) {
        return String.format(Locale.US, "%.7f", value);
    }

    public long getTagId() {
        return tagId;
    }

    public String getTagCode() {
        return Long.toString(tagId);
    }

    public long getShotId() {
        return shotId;
    }

    public long getTagShotId() {
        return shotId;
    }

    public long getId() {
        return shotId;
    }

    public int getGroupId() {
        return groupId(tagId, shotId);
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public Date getDate() {
        return timestamp;
    }

    public long getShotTime() {
        return timestamp.getTime();
    }

    /** The time of the shot, by which a stored location is looked up. */
    public long getLocationId() {
        return timestamp.getTime();
    }

    public long getMedId() {
        return medallionId;
    }

    public long getMedallionId() {
        return medallionId;
    }

    public TagUtils.Category getVariant() {
        return variant;
    }

    public String getGprmc() {
        return gprmc;
    }

    public String getGeoGprmc() {
        return gprmc;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setLocation(double latitude, double longitude) {
        this.location = new LatLng(latitude, longitude);
    }

    /** The medallion had a GPS fix for the shot. */
    public boolean isTracked() {
        return location != null;
    }

    public boolean isValidLocation() {
        // Unlike isTracked, this treats a location set to exactly 0,0 through a setter as invalid.
        return location != null && (location.latitude != 0 || location.longitude != 0);
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
