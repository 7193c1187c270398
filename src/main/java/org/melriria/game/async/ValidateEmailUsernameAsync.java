/*
 * Checks an email address and a username with the server. A tag at the start of the username first
 * selects which server environment to use. Both inputs are trimmed, and a null in either returns
 * null before any state changes. The chosen environment is written to the static
 * ApiUrls.environment field and saved as "connectionType" in preferences. Then the untagged
 * username and the email are sent, URL-encoded, to validateUser. The server's JSON reply is
 * returned, or null on any exception.
 */
package org.melriria.game.async;

import unnamed.AppUtils;

import android.content.SharedPreferences;

import java.net.URLEncoder;

import org.melriria.game.MelriRiaApplication;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.ApiUrls.ServerEnvironment;
import unnamed.ServerApi;
import unnamed.FeedActionListener;
import unnamed.Logger2;
import unnamed.ListenerTask;

/**
 * Task to validate the email address and username with the server
 */
public final class ValidateEmailUsernameAsync extends ListenerTask<String, Object, JSONObject> {

    public static final String TAG = AppUtils.makeLogTag(ValidateEmailUsernameAsync.class);
    public final String tag;

    public ValidateEmailUsernameAsync(String tag, FeedActionListener listener) {
        super(listener, tag);
        this.tag = tag;
    }

    @Override
    public JSONObject doInBackground(String... params) {
        try {
            // Validate input
            String tempEmail = params[0];
            // params[0] is the email and params[1] the username; fewer than two params throws and
            // gives null.
            if ( tempEmail == null ) return null;
            String email = tempEmail.trim();
            if ( email == null )    return null;
            String tempUserName = params[1];
            if ( tempUserName == null ) return null;
            String tempUserName2 = tempUserName.trim();
            if ( tempUserName2 == null ) return null;
            // Extract the environment indicator from the username
            String userName = ServerEnvironment.stripEnvTag(tempUserName2);
            // Set the system environment
            ApiUrls.environment =
                tempUserName2.startsWith("@CI") ? ServerEnvironment.CI :
                tempUserName2.startsWith("@RC") ? ServerEnvironment.RC :
                tempUserName2.startsWith("@ALPHA") ? ServerEnvironment.JEREMY :
                tempUserName2.startsWith("@HIKE") ? ServerEnvironment.HIKE :
                tempUserName2.startsWith("@BRAVO") ? ServerEnvironment.NOAH :
                ServerEnvironment.PROD;

            // Update the connectionType value in preferences
            SharedPreferences.Editor editor = MelriRiaApplication.getPreferences().edit();
            // The environment was chosen from the trimmed username by a case-sensitive prefix
            // match: for example "@CIsam" selects CI and "@RCsam" selects RC. A username with none
            // of the listed prefixes selects PROD. The choice is saved as its toString value.
            editor.putString("connectionType", ApiUrls.environment.toString());
            editor.apply();

            // Prepare the request parameters
            String requestParams = "username=" + URLEncoder.encode(userName, "UTF-8") + "&email=" + URLEncoder.encode(email, "UTF-8");
            // Execute the request
            JSONObject jsonObject = ServerApi.validateUser(requestParams, tag);
            // The request body is built as "username=…&email=…", with both values UTF-8
            // URL-encoded so that spaces or '&' in the input cannot split the parameters.
            return jsonObject;
        }
        catch (Exception e) {
            // getTag() is used here for logging, which is the tag given to the constructor, not
            // TAG.
            Logger2.error(getTag(), "Handled - ValidateEmailUsernameAsync.doInBackground:" + e, e);
            return null;
        }
    }

}
