package unnamed;

import org.json.JSONObject;
import org.melriria.game.async.BackgroundTask;

/**
 * Refreshes the signed-in user's golf bag, the clubs the smart caddie chooses from, in the offline
 * cache (ServerApi.loadUserEquipment keeps the last answer for the round).
 */
public final class CaddieTask extends BackgroundTask<String, Void, JSONObject> {

    public CaddieTask(String tag) {
        super(tag);
    }

    @Override
    public JSONObject doInBackground(String... params) {
        return ServerApi.loadUserEquipment(UserSession.getUserId(), getTag());
    }
}
