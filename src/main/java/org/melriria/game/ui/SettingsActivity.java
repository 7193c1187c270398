package org.melriria.game.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import org.melriria.game.R;
import org.melriria.game.async.DeleteAccountAsync;
import org.melriria.game.async.LogoutAsync;
import org.melriria.game.preferences.PrefsActivity;

import unnamed.AppUtils;
import unnamed.UserSession;

/**
 * The settings screen of the home menu: the profile values and the app's preferences, each saved
 * under its key in the app's preferences, with log out and delete account at the end.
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
        addPreferencesFromResource(R.xml.pref_profile);
        addPreferencesFromResource(R.xml.pref_notification);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if ("pref_logout".equals(preference.getKey())) {
            new LogoutAsync(this, TAG).execute();
            return true;
        }
        if ("pref_delete_account".equals(preference.getKey())) {
            new DeleteAccountAsync(UserSession.getUsername(), this, TAG, getLifecycle()).execute();
            return true;
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
}
