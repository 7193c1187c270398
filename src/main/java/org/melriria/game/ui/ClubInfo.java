/*
 * Shows one club from the extras its caller passes in and sends each change to the server. Tag
 * links go out as a POST and deletion as a DELETE, both on the shared request queue. Turning the
 * club on or off runs through a background task. Each change the server accepts sets RESULT_OK so
 * the caller can reload. A model change returns through onActivityResult and closes this screen.
 * Failed requests end in onRequestFailed, which hides the spinner and shows a connection-error
 * toast.
 */
package org.melriria.game.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

import org.melriria.game.R;
import org.melriria.game.async.DisableEnableClubAsync;

import unnamed.ApiJsonRequest;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.DataCallback;
import unnamed.ErrorInfo;
import unnamed.Logger4;
import unnamed.RequestQueue2;
import unnamed.UserSession;

/**
 * One club of the bag: its name, type and tag. The club can get another model or tag, be turned
 * off or on, or be removed; any change is reported back so the bag reloads.
 */
public class ClubInfo extends DataDroidActivity {
    public static final String TAG = AppUtils.getClassName(ClubInfo.class);
    public static final int REQUEST_TAG = 1;
    public static final int REQUEST_MODEL = 2;

    /** The club being shown, for the model screens that change it. */
    public static long userEquipmentId;

    public long equipmentSubtypeId;
    public boolean userDisabled;
    public ProgressBar progressBar;
    public TextView tagLabelText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.club_info);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitleColor(toolbar);
        setupToolbar();
        Intent intent = getIntent();
        // The field is static, so it is overwritten each time this screen is created. It is 0 when
        // the caller passes no id.
        userEquipmentId = intent.getLongExtra("userEqId", 0);
        equipmentSubtypeId = intent.getLongExtra("equipment_subtype_id", 0);
        userDisabled = intent.getBooleanExtra("is_user_disabled", false);
        setTitle(intent.getStringExtra("clubType"));

        progressBar = findViewById(R.id.progress_spinner);
        ((TextView) findViewById(R.id.txtClubName)).setText(intent.getCharSequenceExtra("clubName"));
        tagLabelText = findViewById(R.id.txtTagLabel);
        tagLabelText.setText(intent.getStringExtra("tagLabel"));
        findViewById(R.id.btnAssignTag).setOnClickListener(v -> startActivityForResult(new Intent(this, ClubTagAssingActivity.class), REQUEST_TAG));
        findViewById(R.id.btnChangeModel).setOnClickListener(v -> changeModel());
        findViewById(R.id.btnDeleteClub).setOnClickListener(v -> deleteClub());
        SwitchCompat enabled = findViewById(R.id.switch_activate_club);
        // The checked state is set before the listener is attached, so showing the current state
        // does not send a request.
        enabled.setChecked(!userDisabled);
        enabled.setOnCheckedChangeListener((button, checked) -> setClubEnabled(checked));
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker changes nothing; only RESULT_OK answers are acted on.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The tag picker answers with the tag's id and name. The name is shown only once the
        // server accepts the link.
        if (requestCode == REQUEST_TAG && data != null) {
            assignTag(data.getLongExtra("tagid", 0), data.getStringExtra("tagname"));
        } else if (requestCode == REQUEST_MODEL) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void showProgress(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Picks a new manufacturer and model for this club. */
    public final void changeModel() {
        // The flag lives in the shared session and keeps whatever an earlier screen left there, so
        // it is cleared before the picker starts.
        UserSession.isNewEquipment = false;
        startActivityForResult(ManufacturerListActivity.stateIntent(this, equipmentSubtypeId), REQUEST_MODEL);
    }

    /** Links the chosen tag to this club. */
    public final void assignTag(long userTagId, String label) {
        JSONObject body = new JSONObject();
        try {
            body.put("user_equipment_id", userEquipmentId);
            body.put("user_tag_id", userTagId);
        } catch (JSONException e) {
            Logger4.logError(TAG, "Handled - assignTag:" + e);
            return;
        }
        showProgress(true);
        RequestQueue2.getInstance().add(new ApiJsonRequest(Request.Method.POST, ApiUrls.userTagEquipmentTableUrl(), body,
                response -> {
                    showProgress(false);
                    tagLabelText.setText(label);
                    // The screen stays open; the OK result reaches the caller when the user
                    // leaves.
                    setResult(RESULT_OK);
                }, error -> onRequestFailed(), getScreenName()));
    }

    public final void setClubEnabled(boolean enabled) {
        showProgress(true);
        // The task takes the club id, the disabled flag (the opposite of enabled) and the screen
        // name.
        new DisableEnableClubAsync(new DataCallback() {
            @Override
            public void onPostExecute(Object result) {
                showProgress(false);
                // Any result other than Boolean.TRUE, null included, counts as a failure.
                if (Boolean.TRUE.equals(result)) {
                    // The field changes only on success, because it is the state the switch
                    // returns to when a later change fails.
                    userDisabled = !enabled;
                    setResult(RESULT_OK);
                } else {
                    SwitchCompat enabledSwitch = findViewById(R.id.switch_activate_club);
                    // The listener is removed while the switch is set back. Otherwise setChecked
                    // would call setClubEnabled again and send a second request. The listener is
                    // attached again afterwards.
                    enabledSwitch.setOnCheckedChangeListener(null);
                    enabledSwitch.setChecked(!userDisabled);
                    enabledSwitch.setOnCheckedChangeListener((button, checked) -> setClubEnabled(checked));
                    onRequestFailed();
                }
            }
        }).execute(userEquipmentId, !enabled, getScreenName());
    }

    /** Removes the club from the bag and goes back to it. */
    public final void deleteClub() {
        showProgress(true);
        // The item URL carries a placeholder that is replaced by the club id, for example 42 in
        // place of $USEREQUIPID$.
        String url = ApiUrls.userEquipmentItemUrl().replace("$USEREQUIPID$", "" + userEquipmentId);
        RequestQueue2.getInstance().add(new ApiJsonRequest(Request.Method.DELETE, url,
                response -> {
                    showProgress(false);
                    setResult(RESULT_OK);
                    finish();
                }, error -> onRequestFailed(), getScreenName()));
    }

    private void onRequestFailed() {
        showProgress(false);
        showToast(getString(R.string.dialog_error_connection_error_message), ErrorInfo.INFO, true);
    }
}
