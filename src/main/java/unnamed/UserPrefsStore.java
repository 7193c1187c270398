/*
 * Copies user data into the app-wide SharedPreferences through an editor. saveBoolean and
 * saveString each write one key. saveUserSettings copies the User and its attribute_value settings
 * under fixed keys, derives flags and labels, and records the server environment. Every method
 * finishes with apply, so the batched puts become visible together only at that point. Most string
 * keys get "" when the source is null or empty, so old values are cleared rather than left behind.
 */
package unnamed;

import android.content.SharedPreferences;
import android.text.TextUtils;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.SettingsValue;
import org.melriria.game.data.model.User;

public abstract class UserPrefsStore {
    /**
     * Each call opens its own editor, so it writes just this one key and leaves other keys
     * untouched.
     */
    public static void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = MelriRiaApplication.getPreferences().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void saveString(String key, String value) {
        SharedPreferences.Editor editor = MelriRiaApplication.getPreferences().edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void saveUserSettings(User user) {
        SharedPreferences.Editor editor = MelriRiaApplication.getPreferences().edit();
        // Both user and attribute_value must be non-null, because every setting below is read
        // through them.
        SettingsValue settings = user.attribute_value;
        editor.putString("pref_homecoursename", settings.getUserHomeCourse());
        editor.putString("pref_distance_uom", settings.getDistance_uom().toString());
        editor.putInt("pref_year", settings.getUser_birth_year());
        editor.putString("pref_residence", settings.getUserPlaceOfResidence());
        editor.putBoolean("pref_coach_mode", user.isCoachMode());
        // A null or empty description is stored as "", never as null.
        editor.putString("pref_coach_descrip", TextUtils.isEmpty(user.coach_description) ? "" : user.coach_description);
        // Only METER gives "Meters"; any other unit, including null, is stored as "Yards".
        if (settings.getDistance_uom() == Enums.GolfUnits.METER) {
            editor.putString("pref_measurements", "Meters");
        } else {
            editor.putString("pref_measurements", "Yards");
        }
        // Any gender other than MALE, including null, is stored as "Female".
        if (settings.getUser_gender() == Enums.GolfGender.MALE) {
            editor.putString("pref_genderType", "Male");
        } else {
            editor.putString("pref_genderType", "Female");
        }
        // The email key is written only when it is non-empty, so an earlier stored email survives
        // an empty one.
        if (!TextUtils.isEmpty(user.email)) {
            editor.putString("pref_email", user.email);
        }
        if (!TextUtils.isEmpty(settings.getFacebook_auth_token())) {
            String scope = settings.getFacebook_auth_token();
            editor.putString("pref_facebook_authtoken", scope);
        }
        editor.putString("pref_facebook_authtoken", "");
        if (!TextUtils.isEmpty(settings.getFacebook_user_id())) {
            editor.putString("pref_facebook_userid", settings.getFacebook_user_id());
        } else {
            editor.putString("pref_facebook_userid", "");
        }
        // The pref_facebook flag is true exactly when the private data string is non-empty; the
        // same pattern is used for Twitter and Google Plus.
        if (!TextUtils.isEmpty(settings.getFacebook_data_private())) {
            editor.putString("pref_facebook_data_private", settings.getFacebook_data_private());
            editor.putBoolean("pref_facebook", true);
        } else {
            editor.putString("pref_facebook_data_private", "");
            editor.putBoolean("pref_facebook", false);
        }

        if (!TextUtils.isEmpty(settings.getFacebook_data_public())) {
            editor.putString("pref_facebook_data_public", settings.getFacebook_data_public());
        } else {
            editor.putString("pref_facebook_data_public", "");
        }

        // The stored flag is true only for positive values: 2 gives true, 0 gives false, and -1
        // takes the else branch and also gives false.
        if (settings.getFacebook_auto_post_enabled() >= 0) {
            editor.putBoolean("pref_facebook_auto_post_enabled", settings.getFacebook_auto_post_enabled() == 0 ? false : true);
        } else {
            editor.putBoolean("pref_facebook_auto_post_enabled", false);
        }

        if (!TextUtils.isEmpty(settings.getTwitter_auth_token())) {
            String scope = settings.getTwitter_auth_token();
            editor.putString("pref_twitter_authtoken", scope);
        } else {
            editor.putString("pref_twitter_authtoken", "");
        }

        if (!TextUtils.isEmpty(settings.getTwitter_user_id())) {
            editor.putString("pref_twitter_user_id", settings.getTwitter_user_id());
        } else {
            editor.putString("pref_twitter_user_id", "");
        }

        if (!TextUtils.isEmpty(settings.getTwitter_data_private())) {
            editor.putString("pref_twitter_data_private", settings.getTwitter_data_private());
            editor.putBoolean("pref_twitter", true);
        } else {
            editor.putString("pref_twitter_data_private", "");
            editor.putBoolean("pref_twitter", false);
        }

        // The key here is "pref_data_twitter_public", not the "pref_twitter_..." form used by the
        // other Twitter keys, so readers must use this exact spelling.
        if (!TextUtils.isEmpty(settings.getTwitter_data_public())) {
            editor.putString("pref_data_twitter_public", settings.getTwitter_data_public());
        } else {
            editor.putString("pref_data_twitter_public", "");
        }

        if (settings.getTwitter_auto_post_enabled() >= 0) {
            editor.putBoolean("pref_twitter_auto_post_enabled", settings.getTwitter_auto_post_enabled() == 0 ? false : true);
        } else {
            editor.putBoolean("pref_twitter_auto_post_enabled", false);
        }

        if (!TextUtils.isEmpty(settings.getGoogle_plus_auth_token())) {
            String scope = settings.getGoogle_plus_auth_token();
            editor.putString("pref_google_plus_authtoken", scope);
        } else {
            editor.putString("pref_google_plus_authtoken", "");
        }

        if (!TextUtils.isEmpty(settings.getGoogle_plus_user_id())) {
            editor.putString("pref_google_plus_userid", settings.getGoogle_plus_user_id());
        } else {
            editor.putString("pref_google_plus_userid", "");
        }

        if (!TextUtils.isEmpty(settings.getGoogle_plus_data_private())) {
            editor.putString("pref_google_plus_data_private", settings.getGoogle_plus_data_private());
            editor.putBoolean("pref_google_plus", true);
        } else {
            editor.putString("pref_google_plus_data_private", "");
            editor.putBoolean("pref_google_plus", false);
        }


        if (!TextUtils.isEmpty(settings.getGoogle_plus_data_public())) {
            editor.putString("pref_google_plus_data_public", settings.getGoogle_plus_data_public());
        } else {
            editor.putString("pref_google_plus_data_public", "");
        }

        if (settings.getGoogle_plus_auto_post_enabled() >= 0) {
            editor.putBoolean("pref_google_plus_auto_post_enabled", settings.getGoogle_plus_auto_post_enabled() == 0 ? false : true);
        } else {
            editor.putBoolean("pref_google_plus_auto_post_enabled", false);
        }

        // LinkedIn gets the token, user id and data strings, but no enabled flag and no auto-post
        // flag.
        if (!TextUtils.isEmpty(settings.getLinkdin_auth_token())) {
            String scope = settings.getLinkdin_auth_token();
            editor.putString("pref_linkedin_authtoken", scope);
        } else {
            editor.putString("pref_linkedin_authtoken", "");
        }

        if (!TextUtils.isEmpty(settings.getLinkedin_user_id())) {
            editor.putString("pref_linkedin_userid", settings.getLinkedin_user_id());
        } else {
            editor.putString("pref_linkedin_userid", "");
        }

        if (!TextUtils.isEmpty(settings.getLinkdin_data_private())) {
            editor.putString("pref_linkedin_data_private", settings.getLinkdin_data_private());
        } else {
            editor.putString("pref_linkedin_data_private", "");
        }

        if (!TextUtils.isEmpty(settings.getLinkdin_data_public())) {
            editor.putString("pref_linkedin_data_public", settings.getLinkdin_data_public());
        } else {
            editor.putString("pref_linkedin_data_public", "");
        }

        // Each named environment stores its own name; any other value, PROD included, stores PROD.
        // A null environment would throw NullPointerException when the switch runs.
        switch (ApiUrls.environment) {
            case RC:
                editor.putString("connectionType", ApiUrls.ServerEnvironment.RC.toString());
                break;
            case JEREMY:
                editor.putString("connectionType", ApiUrls.ServerEnvironment.JEREMY.toString());
                break;
            case HIKE:
                editor.putString("connectionType", ApiUrls.ServerEnvironment.HIKE.toString());
                break;
            case NOAH:
                editor.putString("connectionType", ApiUrls.ServerEnvironment.NOAH.toString());
                break;
            case CI:
                editor.putString("connectionType", ApiUrls.ServerEnvironment.CI.toString());
                break;
            default:
                editor.putString("connectionType", ApiUrls.ServerEnvironment.PROD.toString());
                break;
        }

        // The creation timestamp is stored as the given string, without parsing.
        editor.putString("user_created_datetime", user.created_utc_timestamp);
        // Nothing from saveUserSettings is visible in the preferences until this apply, which
        // commits all keys as one batch.
        editor.apply();
    }
}
