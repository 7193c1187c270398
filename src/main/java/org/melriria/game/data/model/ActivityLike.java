/*
 * Parses activity likes from server JSON, using JsonUtils for each entry. The bulk parser reads
 * the "activity_like" array, and each element goes through parseResponse.
 */
package org.melriria.game.data.model;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonUtils;

public class ActivityLike extends JsonUtils {

    public String application_version;
    public String modified_utc_timestamp;

    public long id;
    public long user_id;

    public int lifecycle_status;

    /**
     * The result has the array's length, and slots whose element is not a JSON object stay null. A
     * null response or a missing array gives an empty array.
     */
    public static ActivityLike[] parseAllResponse(JSONObject response) {
        if (null != response) {
            JSONArray array = response.optJSONArray("activity_like");
            if (null != array) {
                final ActivityLike[] likes = new ActivityLike[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject obj = array.optJSONObject(i);
                    if (null != obj) {
                        likes[i] = parseResponse(obj);
                    }
                }
                return likes;
            }
        }
        return new ActivityLike[0];
    }

    public static ActivityLike parseResponse(JSONObject response) {
        return JsonUtils.parseResponse(response, ActivityLike.class);
    }
}
