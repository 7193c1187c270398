/*
 * Stand-in for the Branch SDK's session object (deep links), which no registry serves; the code
 * names it unnamed.BranchSession. It reaches no Branch server: initSession answers at once with
 * the link's own query parameters (plus "~referring_link"), or with empty parameters when there
 * is no link.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

public class BranchSession {
    private static BranchSession instance;

    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private String identity;

    public interface SessionInitListener {
        void onInitFinished(JSONObject referringParams, SessionError error);
    }

    public static synchronized BranchSession getInstance(Context context, String branchKey) {
        return getInstance();
    }

    public static synchronized BranchSession getInstance() {
        if (instance == null) {
            instance = new BranchSession();
        }
        return instance;
    }

    public boolean initSession(SessionInitListener callback, Uri data, Activity activity) {
        currentActivity = new WeakReference<>(activity);
        JSONObject params = new JSONObject();
        try {
            if (data != null) {
                params.put("~referring_link", data.toString());
                if (data.isHierarchical()) {
                    for (String name : data.getQueryParameterNames()) {
                        params.put(name, data.getQueryParameter(name));
                    }
                }
            }
        } catch (JSONException e) {
            callback.onInitFinished(null, new SessionError(e.getMessage()));
            return false;
        }
        callback.onInitFinished(params, null);
        return true;
    }

    public void setIdentity(String userIdentity) {
        identity = userIdentity;
    }

    public void logout() {
        identity = null;
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }
}
