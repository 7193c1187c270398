/*
 * Builds and handles a close request for RequestPath.RegisterClose. The first constructor
 * assembles the JSON payload from stored preferences. If building the payload throws, it sets
 * constructError instead of a payload. The second constructor takes a ready-made path and JSON. On
 * success the stored session data is reset to the no-value marker; failure and finish do nothing.
 * The request is sent as non-GET, needs no session, and is skipped when the context is invalid.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCloseRequest extends BaseRequest {
    public RegisterCloseRequest(final Context context) {
        super(context, RequestPath.RegisterClose);
        final JSONObject registerCloseRequestJson = new JSONObject();
        try {
            registerCloseRequestJson.put(JsonKey.RandomizedDeviceToken.getKey(), this.prefs.getRandomizedDeviceToken());
            registerCloseRequestJson.put(JsonKey.RandomizedBundleToken.getKey(), this.prefs.getRandomizedBundleToken());
            registerCloseRequestJson.put(JsonKey.SessionID.getKey(), this.prefs.getSessionId());
            // The link click id is sent only when it differs from the "bnc_no_value" marker the
            // preferences hold when none is set.
            if (!this.prefs.getLinkClickId().equals("bnc_no_value")) {
                registerCloseRequestJson.put(JsonKey.LinkClickID.getKey(), this.prefs.getLinkClickId());
            }
            // App version is sent only when an IdentifierProvider instance exists.
            if (IdentifierProvider.getInstance() != null) {
                registerCloseRequestJson.put(JsonKey.AppVersion.getKey(), IdentifierProvider.getInstance().getAppVersion());
            }
            this.setPayload(registerCloseRequestJson);
        }
        catch (JSONException ex) {
            ex.printStackTrace();
            // The flag records that the payload was never set.
            this.constructError = true;
        }
    }
    
    public RegisterCloseRequest(final RequestPath requestPath, final JSONObject jsonObject, final Context context) {
        super(requestPath, jsonObject, context);
    }
    
    @Override
    public void onRequestFailed(final int statusCode, final String message) {
    }

    @Override
    public void onRequestFinished() {
    }

    @Override
    public boolean isGetRequest() {
        return false;
    }

    @Override
    public void onRequestSucceeded(final ApiResponse response, final BranchSession branchSession) {
        // Resets the session data to the same no-value marker once the server accepts the close.
        this.prefs.setSessionData("bnc_no_value");
    }
    
    @Override
    public boolean requiresSession() {
        return false;
    }
    
    @Override
    public boolean shouldSkip(Context context) {
        // Skipped exactly when the base class reports the context as not valid.
        return !super.isContextValid(context);
    }
}
