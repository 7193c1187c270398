/*
 * Builds the settings list from two preference resources and hooks change listeners that send
 * coach mode and the distance unit to the server in the background while the new value is saved
 * locally. Taps on the account, promo-code and avatar rows are handled directly. The avatar runs
 * as a chain of activity results: a gallery pick (request 5) opens the cropper (request 8), whose
 * image path goes to the upload task. The background tasks are static, so they keep no strong
 * reference to the activity.
 */
package org.melriria.game.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import org.json.JSONObject;
import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.async.DeleteAccountAsync;
import org.melriria.game.async.LogoutAsync;
import org.melriria.game.async.SetCoachModeAsync;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.User;
import org.melriria.game.preferences.PrefsActivity;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;

import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.DialogHelper;
import unnamed.Logger4;
import unnamed.ObjectCache;
import unnamed.ServerApi;
import unnamed.UserSession;

/**
 * The settings screen of the home menu: the profile values and the app's preferences, each saved
 * under its key in the app's preferences, with log out and delete account at the end. The picture
 * is picked from the gallery, cropped and uploaded as the avatar; a promo code is redeemed here.
 */
public class SettingsActivity extends PrefsActivity {
    public static final String TAG = AppUtils.getClassName(SettingsActivity.class);

    public enum Mode {
        EDIT, MAIN
    }

    public static Intent createIntent(Context context, Mode mode) {
        return new Intent(context, SettingsActivity.class).putExtra("mode", mode.name());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both resources must be loaded before the findPreference calls below, or those lookups
        // return null.
        addPreferencesFromResource(R.xml.pref_profile);
        addPreferencesFromResource(R.xml.pref_notification);
        // Switching coach mode sends the new state with the description already saved, not one
        // being edited.
        findPreference("pref_coach_mode").setOnPreferenceChangeListener((p, on) -> sendCoachMode((Boolean) on,
                getPreferenceManager().getSharedPreferences().getString("pref_coach_descrip", "")));
        // Any description edit sends coach mode as on, whatever the switch shows.
        findPreference("pref_coach_descrip").setOnPreferenceChangeListener((p, text) -> sendCoachMode(true, (String) text));
        findPreference("pref_measurements").setOnPreferenceChangeListener((p, unit) -> {
            // The stored unit string is parsed into a GolfUnits value and sent in its server form;
            // returning true saves the choice even if the request later fails.
            new DistanceUnitTask().execute(Enums.GolfUnits.parseString((String) unit).toString());
            return true;
        });
    }

    /** Coach mode and its description go to the server as they change. */
    private boolean sendCoachMode(boolean on, String description) {
        // The server takes coach mode as 1 or 0, for example true becomes 1.
        new SetCoachModeAsync(null, TAG).execute(new AbstractMap.SimpleEntry<>("coach_mode", on ? 1 : 0),
                new AbstractMap.SimpleEntry<>("coach_description", description));
        return true;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Each handled key returns true so the click is consumed; any other row falls through to
        // super.
        if ("pref_logout".equals(preference.getKey())) {
            new LogoutAsync(this, TAG).execute();
            return true;
        }
        if ("pref_delete_account".equals(preference.getKey())) {
            new DeleteAccountAsync(UserSession.getUsername(), this, TAG, getLifecycle()).execute();
            return true;
        }
        if ("pref_promo_code".equals(preference.getKey())) {
            // Invalidating the list after the dialog rebinds the rows, so a redeemed code shows.
            DialogHelper.showPromoCodeEntry(this, getLifecycleSubject(), v -> getListView().invalidateViews());
            return true;
        }
        if ("pref_avatar".equals(preference.getKey())) {
            // Request code 5 marks the gallery pick that onActivityResult follows up.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 5);
            return true;
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result at either step ends the avatar chain.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 5) {
            // The picked image's Uri goes to the cropper; its result returns as request 8.
            startActivityForResult(ImageCropActivity.createCropIntent(this, data.getData()), 8);
        } else if (requestCode == 8) {
            // The cropper returns the cropped file's path under "imagePath".
            new AvatarUploadTask(this).execute(data.getStringExtra("imagePath"));
        }
    }

    /** The distance unit goes to the user's settings on the server, whose answer the app's settings take. */
    public static class DistanceUnitTask extends BackgroundTask<String, Void, Void> {
        public DistanceUnitTask() {
            super(TAG);
        }

        @Override
        public Void doInBackground(String... unit) {
            try {
                // The body is {"distance_uom": unit}; the reply's "user" object is keyed, and the
                // value under its first key is read as the user.
                JSONObject users = ServerApi.requestJsonWithBody(1, ApiUrls.userUpdateUrl(), new JSONObject().put("distance_uom", unit[0]), TAG).getJSONObject("user");
                ObjectCache.saveSettings(User.parseString(users.getJSONObject(users.keys().next()).toString()).attribute_value);
            } catch (Exception e) {
                // A failure is only logged: the local preference keeps the new unit.
                Logger4.error(TAG, "Handled - distance unit:" + e, e);
            }
            return null;
        }
    }

    /**
     * Uploads the cropped picture as the profile image and keeps the new avatar in the cached user
     * and settings, as sign-up does.
     */
    public static class AvatarUploadTask extends BackgroundTask<String, Void, Boolean> {
        /**
         * Held weakly so an upload can outlive the screen; onPostExecute checks for null.
         */
        public final WeakReference<SettingsActivity> activityRef;

        public AvatarUploadTask(SettingsActivity activity) {
            super(TAG);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public Boolean doInBackground(String... paths) {
            try {
                // A null reply means the upload failed, and the task reports false.
                String result = AppUtils.sendImage(ApiUrls.userProfileUrl(), paths[0], "1");
                if (result == null) {
                    return false;
                }
                // The reply is wrapped under "user" so User.parse reads it like a full user
                // response.
                User uploaded = User.parse(new JSONObject("{'user': " + result + "}"));
                User current = ObjectCache.loadUser();
                // Only the avatar is copied onto the cached user; with no cached user, only the
                // settings are saved.
                if (current != null) {
                    current.avatar = uploaded.avatar;
                    ObjectCache.saveUser(current);
                }
                ObjectCache.saveSettings(uploaded.attribute_value);
                return true;
            } catch (Exception e) {
                Logger4.error(TAG, "Handled - avatar upload:" + e, e);
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean uploaded) {
            SettingsActivity activity = activityRef.get();
            if (activity != null && uploaded) {
                // Binds the preference rows again, so the picture shows the new avatar.
                activity.getListView().invalidateViews();
            }
        }
    }
}
