/*
 * Keeps a login's id, access token and email, and persists them in the application's
 * SharedPreferences under a single key, TAG, derived from the class name. saveToPrefs writes this
 * object's toString() text and loadFromPrefs reads it back through fromJson, so the pair
 * round-trips only while the inherited toString yields text that fromJson accepts.
 */
package org.melriria.game.data.model;

import android.content.SharedPreferences;

import org.melriria.game.MelriRiaApplication;

import unnamed.AppUtils;
import unnamed.JsonUtils;

/**
 * Simple model to hold some data points from Facebook login
 */
public class FacebookLogin extends JsonUtils {
    private static final String TAG = AppUtils.getClassName(FacebookLogin.class);

    private final String accessToken;
    private final String email;
    private final String id;

    public FacebookLogin(String id, String token, String email) {
        this.id = id;
        accessToken = token;
        this.email = email;
    }

    public static FacebookLogin loadFromPrefs() {
        SharedPreferences prefs = MelriRiaApplication.getPreferences();
        // A missing entry gives null here, and the method then returns null, so callers must
        // null-check the result.
        String login = prefs.getString(TAG, null);
        FacebookLogin facebookLogin = null;
        if (login != null) {
            facebookLogin = fromJson(login, FacebookLogin.class);
        }
        return facebookLogin;
    }

    public void clearPrefs() {
        SharedPreferences prefs = MelriRiaApplication.getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(TAG);
        // apply() updates the in-memory preferences at once and writes to disk in the background
        // without reporting failure.
        edit.apply();
    }

    public void saveToPrefs() {
        SharedPreferences prefs = MelriRiaApplication.getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(TAG, this.toString());
        edit.apply();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }
}
