/*
 * Builds UserNotification objects from the id-keyed "user_notification" object of a response.
 */
package unnamed;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;
import org.melriria.game.data.model.UserNotification;

/**
 * Parses the "user_notification" object of a response, whose entries are keyed by id.
 */
public abstract class NotificationParser {

    public static ArrayList<UserNotification> parseNotifications(JSONObject response) {
        ArrayList<UserNotification> items = new ArrayList<>();
        JSONObject itemsJson = response.optJSONObject("user_notification");
        // A missing or non-object "user_notification" gives an empty list, not null.
        if (itemsJson != null) {
            for (Iterator<String> keys = itemsJson.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject itemJson = itemsJson.optJSONObject(key);
                // Non-numeric keys, non-object values and entries that JsonUtils cannot parse (a
                // null result) are skipped. Each kept entry is turned back into text before it is
                // parsed.
                if (UnitUtils.isNumeric(key) && itemJson != null) {
                    UserNotification item = JsonUtils.parseString(itemJson.toString(), UserNotification.class);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }
}
