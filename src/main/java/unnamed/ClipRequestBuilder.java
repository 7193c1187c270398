package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The clip that a tag may append to its sensor data (the bytes after the payload): a request that
 * names the tag, the club and the clip's size; null when there is none.
 */
public final class ClipRequestBuilder {

    private ClipRequestBuilder() {
    }

    public static JSONObject tryBuildClipRequest(byte[] data, int offset, TagRecord tag) {
        if (data == null || offset >= data.length || tag == null) {
            return null;
        }
        try {
            return new JSONObject()
                    .put("tag_id", tag.getTagId())
                    .put("user_equipment_id", tag.getUserEquipmentID())
                    .put("clip_size", data.length - offset);
        } catch (JSONException e) {
            return null;
        }
    }
}
