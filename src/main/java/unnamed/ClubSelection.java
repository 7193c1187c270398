package unnamed;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A firmware image kept for a device family: its name (the hardware revision, or "0x30" for the tags),
 * its version ("a.b.c.d") and its bytes. Saved as JSON in MedallionStorage.
 */
public class ClubSelection {

    private final String name;
    private final String version;
    private final byte[] data;

    public ClubSelection(String name, String version, byte[] data) {
        this.name = name;
        this.version = version;
        this.data = data == null ? new byte[0] : data;
    }

    public ClubSelection(JSONObject json) throws JSONException {
        this(json.getString("NAME"), json.optString("VERSION", null), Base64.decode(json.optString("DATA", ""), Base64.NO_WRAP));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("NAME", name);
        json.put("VERSION", version);
        json.put("DATA", Base64.encodeToString(data, Base64.NO_WRAP));
        return json;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getFirmwareVersion() {
        return version;
    }

    public byte[] getData() {
        return data;
    }

    /** A version "a.b.c.d" as one number (a byte a part); 0 when it can't be read. */
    public static long parseVersion(String version) {
        if (version == null || version.isEmpty()) {
            return 0;
        }
        long value = 0;
        String[] parts = version.trim().split("\\.");
        try {
            for (int i = 0; i < 4; i++) {
                value = (value << 8) | (i < parts.length ? (Integer.parseInt(parts[i].trim()) & 0xFF) : 0);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return value;
    }

    public boolean matchesVersion(String otherVersion) {
        return version != null && parseVersion(version) == parseVersion(otherVersion);
    }

    public boolean differsFrom(String otherVersion) {
        return !matchesVersion(otherVersion);
    }

    public boolean isNewerThan(String otherVersion) {
        return parseVersion(version) > parseVersion(otherVersion);
    }

    @Override
    public String toString() {
        return "firmware " + name + " " + version + " (" + data.length + " bytes)";
    }
}
