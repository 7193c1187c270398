/*
 * Shows a per-user switch that turns NFC tag tracking on or off and keeps its state in the
 * application's shared preferences. onCreate builds the toolbar and calls setupSwitch, which
 * checks the switch from the stored status and sends every toggle through updateNfcState.
 * updateNfcState checks the device's NFC adapter, shows either the "enable NFC" panel or the tag
 * setup panel, and saves "ON", "Require Setup" or "OFF". onResume repeats the check while the
 * switch is on, so coming back from the wireless settings screen updates the panels and the
 * status.
 */
package org.melriria.game.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;

import unnamed.AppUtils;
import unnamed.SupportUrlProvider;
import unnamed.HtmlUtils;
import unnamed.UserSession;

public class TagSetActivity extends DataDroidActivity {

    public static final String TAG = AppUtils.getClassName(TagSetActivity.class);
    public SwitchCompat toggleSwitch;

    // The tag set status is stored per user
    public static boolean isTagSetEnabled() {
        // The key joins a fixed prefix with the current user id, so user 42 reads
        // "NFCTAGSETSTATUS42"; a missing entry defaults to "OFF".
        String tagSetStatus = MelriRiaApplication.getPreferences().getString("NFCTAGSETSTATUS" + UserSession.getUserId(), "OFF");
        // Only the exact value "ON" counts as enabled; "Require Setup" and "OFF" both give false.
        return "ON".equals(tagSetStatus);
    }

    private void openSupportPage(View view) {
        startActivity(new Intent(this, WebActivity.class).putExtra("url", SupportUrlProvider.INSTANCE.getSupportUrl(this)).putExtra("title", this.getResources().getString(R.string.support)));
    }

    @Override
    public String getScreenName() {
        return TagSetActivity.TAG;
    }

    public static void saveTagStatus(String state) {
        SharedPreferences.Editor editor = MelriRiaApplication.getPreferences().edit();
        // Uses the same per-user key as isTagSetEnabled, so a status saved for one user is not
        // seen by another.
        editor.putString("NFCTAGSETSTATUS" + UserSession.getUserId(), state);
        // apply writes in the background without blocking the UI thread.
        editor.apply();
    }

    public final void setupSwitch() {

        toggleSwitch = (SwitchCompat) findViewById(R.id.toggleSwitch);

        // Set before the listener is attached, so restoring the stored state does not run
        // updateNfcState or rewrite the status.
        toggleSwitch.setChecked(isTagSetEnabled());

        toggleSwitch.setOnCheckedChangeListener((button, checked) -> this.onSwitchChanged(button, checked));

        ((TextView) this.findViewById(R.id.txtDescription)).setText(HtmlUtils.fromHtml(this.getString(R.string.tagging_set_track_shots_message)));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_set);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbarTitleColor(toolbar);
        setupToolbar();
        setupSwitch();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Any item id other than this one is passed to the superclass; this one behaves like the
        // back button.
        if (itemId != 16908332) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks NFC on each resume while the switch is on, which picks up changes made in the
        // wireless settings screen.
        if (toggleSwitch.isChecked()) {
            updateNfcState(true);
        }
    }

    public void updateNfcState(boolean checked) {
        if (checked) {
            NfcAdapter defaultAdapter = NfcAdapter.getDefaultAdapter(this);
            // With no adapter, neither the panels nor the saved status change.
            if (defaultAdapter != null) {
                // NFC is present but switched off: ask the user to enable it
                if (!defaultAdapter.isEnabled()) {
                    this.findViewById(R.id.rlNFCDisable).setVisibility(View.VISIBLE);
                    this.findViewById(R.id.rlTagSetup).setVisibility(View.INVISIBLE);
                    // Saved as a value other than "ON", so isTagSetEnabled reports false until NFC
                    // is enabled and this check runs again.
                    saveTagStatus("Require Setup");
                    this.findViewById(R.id.btnOpenSettings).setOnClickListener((view) -> this.openWirelessSettings(view));
                    return;
                }
                this.findViewById(R.id.rlNFCDisable).setVisibility(View.INVISIBLE);
                this.findViewById(R.id.rlTagSetup).setVisibility(View.VISIBLE);
                saveTagStatus("ON");
                this.findViewById(R.id.btnHelpNFCTag).setOnClickListener((view) -> this.openSupportPage(view));
            }
        } else {
            this.findViewById(R.id.rlNFCDisable).setVisibility(View.INVISIBLE);
            this.findViewById(R.id.rlTagSetup).setVisibility(View.INVISIBLE);
            saveTagStatus("OFF");
        }
    }

    private void openWirelessSettings(View view) {
        // FLAG_ACTIVITY_NEW_TASK starts the system settings screen in its own task.
        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void onSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        updateNfcState(isChecked);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
