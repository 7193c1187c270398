/*
 * Sends a DELETE request to the user profile URL through the shared Volley queue and handles its
 * errors on the activity that started it. doInBackground only queues the request and returns a
 * placeholder at once; the outcome arrives later on the listeners. A success is ignored, a 401
 * starts a logout, and a 503 opens the maintenance screen and closes the activity.
 */
package org.melriria.game.async;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import org.melriria.game.ui.DataDroidActivity;
import org.melriria.game.ui.Maintenance;
import org.json.JSONObject;

import unnamed.ApiJsonRequest;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.Logger4;
import com.android.volley.NetworkResponse;
import unnamed.Preconditions4;
import com.android.volley.Response;
import unnamed.RequestQueue2;

public final class UserProfileAsync extends BackgroundTask {
    public static final UserProfileCompanion companion = new UserProfileCompanion(null);
    public static final String logTag;
    /**
     * Held weakly so a pending request does not keep the activity alive; once the activity has
     * been collected, the error handler does nothing.
     */
    public final WeakReference activityRef;
    public final String taskTag;

    public UserProfileAsync(Activity activity, String taskName) {
        super(taskName);
        activityRef = new WeakReference(activity);
        String screenTag;
        // Requests are tagged with the screen name when the activity provides one, and with this
        // class's log tag otherwise.
        if (activity instanceof DataDroidActivity) {
            screenTag = ((DataDroidActivity) activity).getScreenName();
        } else {
            screenTag = logTag;
        }
        taskTag = screenTag;
    }

    public final Response.Listener createSuccessListener() {
        return (response) -> {
            UserProfileAsync.onResponse((JSONObject) response);
        };
    }

    // A successful response needs no further handling.
    public static final void onResponse(JSONObject response) {
    }

    public final Response.ErrorListener createErrorListener() {
        UserProfileAsync task = this;
        return (error) -> {
            UserProfileAsync.handleError(task, error);
        };
    }

    public static final void handleError(UserProfileAsync task, VolleyError error) {
        NetworkResponse response = error.networkResponse;
        Activity activity;
        // Errors without an HTTP response, such as timeouts or a missing connection, are ignored.
        if (response != null) {
            activity = (Activity) task.activityRef.get();
            if (activity != null) {
                switch(response.statusCode) {
                    case 401:
                        new LogoutAsync(activity, task.getTag(), null, 4, null).execute();
                        break;
                    case 503:
                        Logger4.logInfo(logTag, "Calling Maintenance", null, 4, null);
                        activity.startActivity(Maintenance.createMaintenanceIntent(activity, false));
                        activity.finish();
                    default:
                        break;
                }
            }
        }

    }

    @Override
    public Object doInBackground(Object[] params) {
        Preconditions4.checkNotNullParameter(params, "params");
        String url = ApiUrls.userProfileUrl();
        Preconditions4.checkNotNullExpressionValue(url, "getWS_GET_USER_PROFILE()");
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.DELETE, url, createSuccessListener(), createErrorListener(), this.taskTag);
        RequestQueue2.instance.getRequestQueue().add(request);
        // A new Object is returned before the request completes; it carries no result.
        return new Object();
    }

    public static final class UserProfileCompanion {
        public UserProfileCompanion() {
        }

        public UserProfileCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        // Set in the static initializer, so logTag is ready before any constructor can fall back
        // to it.
        String tag = AppUtils.makeLogTag(UserProfileAsync.class);
        Preconditions4.checkNotNullExpressionValue(tag, "makeLogTag(CheckCookiesAsync::class.java)");
        logTag = tag;
    }
}
