package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;
import org.melriria.game.data.model.User;
import org.melriria.game.data.model.object.MyLongSparseArray;

/**
 * Parses the "user" object of a list response, whose entries are keyed by user id. A response
 * about one user holds that user itself under "user": User.parse reads it.
 */
public abstract class SparseUserParser {

    public static ArrayList<User> parseUserList(JSONObject response) {
        ArrayList<User> users = new ArrayList<>();
        JSONObject usersJson = response == null ? null : response.optJSONObject("user");
        if (usersJson != null) {
            for (Iterator<String> keys = usersJson.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject userJson = usersJson.optJSONObject(key);
                if (UnitUtils.isNumeric(key) && userJson != null) {
                    User user = User.parseString(userJson.toString());
                    if (user != null) {
                        users.add(user);
                    }
                }
            }
        }
        return users;
    }

    public static MyLongSparseArray<User> parseUserMap(JSONObject response) {
        MyLongSparseArray<User> users = new MyLongSparseArray<>();
        for (User user : parseUserList(response)) {
            users.put(user.id, user);
        }
        return users;
    }
}
