/*
 * Fetches one user's stats JSON in the background and hands it to every listener once the task
 * finishes. doInBackground builds the stats URL from the two with[] keys and user_id, and on any
 * exception it logs the error and returns null.
 */
package unnamed;

import org.json.JSONObject;

import java.util.List;

import org.melriria.game.async.BackgroundTask;

/**
 * Loads a user's insight statistics ("stats_histogram" and "stats_approach_miss", keyed by user
 * id) and hands them to each listener, then tells each that the data is ready.
 */
public class StatsRefresher extends BackgroundTask<Void, Void, JSONObject> {

    public interface RefreshListener {
        void onDataReady();

        void onResult(Object data);
    }

    public final long userId;
    public final String tag;
    public final List<RefreshListener> listeners;

    public StatsRefresher(long userId, String tag, List<RefreshListener> listeners) {
        super(tag);
        this.userId = userId;
        this.tag = tag;
        this.listeners = listeners;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        try {
            return ServerApi.requestJson(0, ApiUrls.statsBaseUrl() + "?with[]=stats_histogram&with[]=stats_approach_miss&user_id=" + userId, tag);
        } catch (Exception e) {
            Logger4.logError(tag, "Handled - doInBackground:" + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // A failed request arrives as null and is replaced by an empty JSONObject, so onResult
        // never gets null. Each listener gets onResult before its onDataReady.
        JSONObject data = result != null ? result : new JSONObject();
        for (RefreshListener listener : listeners) {
            listener.onResult(data);
            listener.onDataReady();
        }
    }
}
