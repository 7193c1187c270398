/*
 * Parses coach records from a JSON response into Coach objects, returned either as a list or keyed
 * by user id. Each coach entry is turned back into a string and passed to JsonUtils.parseString,
 * so field mapping follows that helper. The overload without a keyword reads the "coach" key.
 */
package org.melriria.game.data.model;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

import org.melriria.game.data.model.object.MyLongSparseArray;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.JsonUtils;
import unnamed.Logger4;

public class Coach extends LazyParcelable implements Serializable {

    private static final long serialVersionUID = 1731879332459957736L;

    public static final Creator<Coach> CREATOR = new Creator<Coach>(Coach.class);

    private static final String TAG = AppUtils.getClassName(Coach.class);

    public String descriptions = "";
    public long id;
    public long user_id;

    public static LinkedList<Coach> parseResult(JSONObject result) {
        return parseResult(result, "coach");
    }

    /**
     * The map is keyed by user_id rather than by the coach's own id.
     */
    public static MyLongSparseArray<Coach> parseResultAsMap(JSONObject result, String keyword) {
        LinkedList<Coach> coaches = parseResult(result, keyword);
        MyLongSparseArray<Coach> map = new MyLongSparseArray<>();

        for (Coach coach : coaches) {
            map.put(coach.user_id, coach);
        }

        return map;
    }

    /**
     * Accepts the keyword's value either as an array of coach objects or as an object whose values
     * are coach objects, ignoring that object's keys. Any exception, including the one raised when
     * the keyword is missing altogether, is logged as a warning. The coaches parsed up to that
     * point are returned.
     */
    public static LinkedList<Coach> parseResult(JSONObject result, String keyword) {
        LinkedList<Coach> list = new LinkedList<>();
        try {
            JSONArray coachesArray = result.optJSONArray(keyword);
            if (coachesArray != null) {
                for (int i = 0; i < coachesArray.length(); i++) {
                    JSONObject coachJSONObject = coachesArray.getJSONObject(i);
                    Coach coach = parseString(coachJSONObject.toString());
                    list.add(coach);
                }
            } else {
                JSONObject coachesObject = result.optJSONObject(keyword);
                Iterator<String> keys = coachesObject.keys();
                while (keys.hasNext()) {
                    JSONObject coachJSONObject = coachesObject.getJSONObject(keys.next());
                    Coach coach = parseString(coachJSONObject.toString());
                    list.add(coach);
                }
            }
        } catch (Exception e) {
            Logger4.logWarning(TAG, "Handled - parseResult:" + e, e);
        }
        return list;
    }

    public static Coach parseString(String jsonData) {
        return JsonUtils.parseString(jsonData, Coach.class);
    }
}
