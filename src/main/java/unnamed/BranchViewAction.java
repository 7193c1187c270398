/*
 * Shows a server-provided branch view once a request's response arrives. showBranchView takes the
 * view data from the response and the event name from the request's post data, then passes both,
 * with the current activity, to the presenter singleton. The request reports itself as supported
 * unless restricted, never available, and branch-view enabled; failure and reset do nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class BranchViewAction extends ServerRequest {
    public final BranchViewPresenter.Events listener = null;

    public BranchViewAction(RequestPath branchSubId, JSONObject response, Context context) {
        super(branchSubId, response, context);
    }

    @Override
    public boolean isSupported(Context context) {
        return !super.isRestricted(context);
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public boolean isBranchViewEnabled() { return true; }

    @Override
    public void showBranchView(ServerResponse response, BranchSession branch) {
        // Proceeds only when the response has a body, that body carries the branch view key, and
        // the session has a current activity; otherwise nothing is shown.
        if ((response.getObject() != null) && (response.getObject().has(JsonKey.BranchViewData.getKey()) && BranchSession.getInstance().getCurrentActivity() != null)) {
            // Stays empty when the post data lacks an event, and is declared outside the try so
            // the error callback can still report it.
            String callingEvent = "";
            try {

                JSONObject postData = getPostData();
                if (postData != null && postData.has(JsonKey.Event.getKey())) {
                    callingEvent = postData.getString(JsonKey.Event.getKey());
                }
                Activity currentActivity = BranchSession.getInstance().getCurrentActivity();
                JSONObject branchViewJsonObj  = response.getObject().getJSONObject(JsonKey.BranchViewData.getKey());

                BranchViewPresenter.getInstance().showBranchView(branchViewJsonObj, callingEvent, currentActivity, listener);

            } catch (JSONException ignored) {
                if (listener != null) {
                    listener.onBranchViewError(-201, "Unable to show branch view. Branch view received is invalid ", callingEvent);
                }
            }
        }
    }

    @Override
    public void onFailure(int statusCode, String error) {
    }

    @Override
    public void reset() {
    }
}
