/*
 * Combines coach records with user records. makeCoachUser wraps coaches that are already known as
 * the user's own coaches, each with its User attached. parseResultCoachUser reads further coaches
 * from JSON and leaves out those already in the known list.
 */
package org.melriria.game.data.model;

import java.util.LinkedList;

import org.melriria.game.data.model.object.MyLongSparseArray;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.JsonUtils;
import unnamed.Logger4;

public class CoachUser extends Coach {

    private static final long serialVersionUID = 5793421460615523375L;

    public static final Creator<CoachUser> CREATOR = new Creator<CoachUser>(CoachUser.class);

    private static final String TAG = AppUtils.getClassName(CoachUser.class);

    public boolean is_my_coach = false;
    public User user = new User();

    /**
     * Copies the three Coach fields, attaches the user found under the coach's user_id, and sets
     * is_my_coach on every result. The default User is replaced by whatever the map returns.
     */
    public static LinkedList<CoachUser> makeCoachUser(LinkedList<Coach> coaches, MyLongSparseArray<User> map) {
        LinkedList<CoachUser> list = new LinkedList<>();

        for (Coach coach : coaches) {
            CoachUser coachUser = new CoachUser();
            coachUser.descriptions = coach.descriptions;
            coachUser.id = coach.id;
            coachUser.user_id = coach.user_id;
            coachUser.user = map.get(coach.user_id);
            coachUser.is_my_coach = true;
            list.add(coachUser);
        }

        return list;
    }

    /**
     * Only the array form under keyword is read. An entry whose user_id matches any coach in
     * coaches is skipped through the labelled continue, so the result holds only coaches not
     * already known. is_my_coach keeps whatever the JSON parse produced. Exceptions are logged and
     * the list built so far is returned.
     */
    public static LinkedList<CoachUser> parseResultCoachUser(
            JSONObject result, String keyword, LinkedList<Coach> coaches) {

        LinkedList<CoachUser> list = new LinkedList<>();
        try {
            JSONArray coachesArray = result.optJSONArray(keyword);
            if (coachesArray != null) {
                inner:
                for (int i = 0; i < coachesArray.length(); i++) {
                    JSONObject coachJSONObject = coachesArray.getJSONObject(i);
                    CoachUser parsedCoach = parseString(coachJSONObject.toString());
                    for (Coach coach : coaches) {
                        if (coach.user_id == parsedCoach.user_id) {
                            continue inner;
                        }
                    }
                    list.add(parsedCoach);
                }
            }
        } catch (Exception e) {
            Logger4.logWarning(TAG, "Handled - parseResult:" + e, e);
        }
        return list;
    }

    public static CoachUser parseString(String jsonData) {
        return JsonUtils.parseString(jsonData, CoachUser.class);
    }
}
