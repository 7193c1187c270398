/*
 * Turns server JSON into activity comment objects, either as a list in array order or as a map
 * keyed by comment id. Both bulk parsers read an array under "comment" and, if that key holds no
 * array, under "activity_comment". They then pass each element to
 * parseSingleActivityCommentResult. That method fills every field and falls back to a default when
 * a key is absent or JSON null, so no string field is left null.
 */
package org.melriria.game.data.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.melriria.game.data.model.object.MyLongSparseArray;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtils;

public class ActivityComment extends JsonUtils implements Serializable {

    private static final long serialVersionUID = -8939391739779135585L;

    public long activity_id;
    public long activity_user_id;

    public String body;
    public String created_utc_timestamp;
    public long id;
    public String modified_utc_timestamp;
    public String application_version;
    public long lifecycle_status;

    public long user_id;

    public ActivityComment() {
        super();
    }

    public static ArrayList<ActivityComment> parseActivityCommentResult(JSONObject jsonObject) throws JSONException {
        ArrayList<ActivityComment> arr = new ArrayList<ActivityComment>();

        // optJSONArray gives null rather than throwing when the key is missing or not an array,
        // which is what lets the fallback key be tried.
        JSONArray jsonArray = jsonObject.optJSONArray("comment");
        if (null == jsonArray) {
            jsonArray = jsonObject.optJSONArray("activity_comment");
        }
        // If neither key holds an array, the result is an empty list, not null.
        if (null != jsonArray) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Elements come out in the same order as the JSON array.
                arr.add(parseSingleActivityCommentResult(jsonArray.optJSONObject(i)));
            }
        }
        return arr;
    }

    /**
     * Same lookup as parseActivityCommentResult, but each comment is stored under its own id
     * field. A comment without an id is stored under 0.
     */
    public static MyLongSparseArray<ActivityComment> parseActivityCommentResultAsMap(JSONObject jsonObject) throws JSONException {
        MyLongSparseArray<ActivityComment> map = new MyLongSparseArray<>();

        JSONArray jsonArray = jsonObject.optJSONArray("comment");
        if (null == jsonArray) {
            jsonArray = jsonObject.optJSONArray("activity_comment");
        }
        if (null != jsonArray) {
            for (int i = 0; i < jsonArray.length(); i++) {
                ActivityComment type = parseSingleActivityCommentResult(jsonArray.optJSONObject(i));
                map.put(type.id, type);
            }
        }
        return map;
    }

    /**
     * isNull is true both for a missing key and for JSON null, so either case takes the default. A
     * present value of the wrong type makes getLong or getString throw JSONException. For example,
     * {"id":5,"body":null} yields id 5, body "", every timestamp "", lifecycle_status 1 and all
     * other ids 0.
     */
    public static ActivityComment parseSingleActivityCommentResult(JSONObject comment) throws JSONException {
        final ActivityComment actCom = new ActivityComment();

        if (!comment.isNull("activity_id")) {
            actCom.activity_id = comment.getLong("activity_id");
        } else {
            actCom.activity_id = 0;
        }

        if (!comment.isNull("activity_user_id")) {
            actCom.activity_user_id = comment.getLong("activity_user_id");
        } else {
            actCom.activity_user_id = 0;
        }

        if (!comment.isNull("body")) {
            actCom.body = comment.getString("body");
        } else {
            actCom.body = "";
        }

        if (!comment.isNull("created_utc_timestamp")) {
            actCom.created_utc_timestamp = comment.getString("created_utc_timestamp");
        } else {
            actCom.created_utc_timestamp = "";
        }

        if (!comment.isNull("id")) {
            actCom.id = comment.getLong("id");
        } else {
            actCom.id = 0;
        }

        if (!comment.isNull("modified_utc_timestamp")) {
            actCom.modified_utc_timestamp = comment.getString("modified_utc_timestamp");
        } else {
            actCom.modified_utc_timestamp = "";
        }

        if (!comment.isNull("application_version")) {
            actCom.application_version = comment.getString("application_version");
        } else {
            actCom.application_version = "";
        }

        // Unlike the other numeric fields, a missing lifecycle_status defaults to 1 rather than 0.
        if (!comment.isNull("lifecycle_status")) {
            actCom.lifecycle_status = comment.getLong("lifecycle_status");
        } else {
            actCom.lifecycle_status = 1;
        }

        if (!comment.isNull("user_id")) {
            actCom.user_id = comment.getLong("user_id");
        } else {
            actCom.user_id = 0;
        }

        return actCom;
    }

}
