/*
 * Lets the user choose a Nassau scoring mode (match or stroke) and three positive point values for
 * the front nine, back nine and overall, and returns them to the caller as an activity result.
 * onCreate binds the views, fills the point fields and attaches delayed validators through
 * setupInputs, then checks match play by default. The two checkboxes behave as exclusive options
 * through onCheckedChanged. The select button validates all three fields again, and only if each
 * holds a value above zero does it wrap them with the mode in a NassauConfigs and finish with
 * RESULT_OK. Pending validation runnables share one Handler, which onDestroy clears.
 */
package org.melriria.game.ui.nassau;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import org.melriria.game.R;
import org.melriria.game.ui.DataDroidActivity;
import org.melriria.game.ui.InfoActivity;
import org.melriria.game.views.HelpButton;

import unnamed.AppUtils;
import unnamed.DecimalDigitsInputFilter;
import unnamed.MessageType;
import unnamed.NassauConfigs;

public class NassauSetupActivity extends DataDroidActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static final String TAG = AppUtils.getClassName(NassauSetupActivity.class);

    public Handler handler = new Handler();

    public ViewGroup container;

    public View matchPlayRow;
    public CheckBox matchPlayCheckBox;
    public HelpButton matchPlayHelpButton;

    public View strokePlayRow;
    public CheckBox strokePlayCheckBox;
    public HelpButton strokePlayHelpButton;

    /**
     * Set to MATCH in onCreate and changed only when a checkbox becomes checked; its value at
     * select time goes into NassauConfigs.
     */
    public NassauConfigs.Mode scoringType;

    public EditText frontNinePoints;
    public EditText backNinePoints;
    public EditText overallPoints;

    public Button selectButton;

    /**
     * Each holds the validation last posted for its field, so the next edit can cancel it before
     * posting a replacement.
     */
    public Runnable frontNineCallback;
    public Runnable backNineCallback;
    public Runnable overallCallback;

    /**
     * Written by the delayed validators and recomputed on select, so a check still waiting on the
     * handler cannot decide the result.
     */
    public boolean frontNineValid;
    public boolean backNineValid;
    public boolean overallValid;

    /**
     * This screen does not act on the selected value; returnConfigs only copies it back so the
     * caller can tell which item the result belongs to.
     */
    public static Intent newIntent(Context context, int selectedNassauConfigs) {
        Intent intent = new Intent(context, NassauSetupActivity.class);
        intent.putExtra("selected", selectedNassauConfigs);
        return intent;
    }

    public void returnConfigs(NassauConfigs nassauConfigs) {
        final Intent intent = new Intent();
        // Falls back to 0 when the launching intent has no selected extra.
        intent.putExtra("selected", getIntent().getIntExtra("selected", 0));
        intent.putExtra("extra_nassau_configs", nassauConfigs);
        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.activity_dummy, R.anim.activity_slide_out_down);
    }

    /**
     * The up arrow goes through onBackPressed, so leaving this way sets no RESULT_OK.
     */
    public final void setupToolbar2() {
        final Toolbar toolbar2 = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar2);
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar2.setNavigationOnClickListener(view -> onNavigationClicked(view));
        setTitle(R.string.nassau_screen_title);
    }

    private void onNavigationClicked(View v) {
        onBackPressed();
    }

    /**
     * Fails for empty text or text that parses to a float of zero or less, and sets the error on
     * the field; for example "0.00" fails and "0.5" passes. Text that Float.valueOf cannot parse
     * throws NumberFormatException out of this method.
     */
    public boolean validatePoints(EditText etPoints) {
        String textPoints = etPoints.getText().toString();
        if (TextUtils.isEmpty(textPoints)) {
            etPoints.setError(getString(R.string.nassau_message_incorrect_points));
            return false;
        } else if (Float.valueOf(textPoints).compareTo(0.0f) <= 0) {
            etPoints.setError(getString(R.string.nassau_message_incorrect_points));
            return false;
        }
        return true;
    }

    public final void setupInputs() {
        // The defaults are set before the listeners are attached, so no delayed check is posted
        // for them; since 1 passes validatePoints, the flags can start as true.
        frontNinePoints.setText(String.valueOf(1));
        backNinePoints.setText(String.valueOf(1));
        overallPoints.setText(String.valueOf(1));

        frontNineValid = true;
        backNineValid = true;
        overallValid = true;

        // setFilters replaces any filters the field already had.
        frontNinePoints.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(4, 2)});
        backNinePoints.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(4, 2)});
        overallPoints.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(4, 2)});

        // Each field is validated once typing has paused for 500 ms
        frontNinePoints.addTextChangedListener(new EmptyTextWatcher() {

            private void validateFrontNine() {
                frontNineValid = validatePoints(frontNinePoints);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cancelling the earlier runnable means that for a quick run of edits only the
                // check for the last one runs.
                if (null != frontNineCallback) {
                    handler.removeCallbacks(frontNineCallback);
                }
                frontNineCallback = () -> {
                    validateFrontNine();
                };
                handler.postDelayed(frontNineCallback, 500L);
            }
        });

        // Same cancel-and-repost pattern as the front nine field, writing backNineValid.
        backNinePoints.addTextChangedListener(new EmptyTextWatcher() {

            private void validateBackNine() {
                backNineValid = validatePoints(backNinePoints);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null != backNineCallback) {
                    handler.removeCallbacks(backNineCallback);
                }
                backNineCallback = () -> {
                    validateBackNine();
                };
                handler.postDelayed(backNineCallback, 500L);
            }
        });

        // Same pattern again, writing overallValid.
        overallPoints.addTextChangedListener(new EmptyTextWatcher() {

            private void validateOverall() {
                overallValid = validatePoints(overallPoints);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null != overallCallback) {
                    handler.removeCallbacks(overallCallback);
                }
                overallCallback = () -> {
                    validateOverall();
                };
                handler.postDelayed(overallCallback, 500L);
            }
        });

    }

    /**
     * Gives empty bodies for the two callbacks the watchers above don't need, so each subclass
     * overrides only afterTextChanged.
     */
    public static abstract class EmptyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    }

    /**
     * Opens InfoActivity with the title and text as extras and expects no result.
     */
    public final void showInfo(String title, String info) {
        final Intent intent = new Intent(this, InfoActivity.class);
        intent.putExtra("txt_info_title", title);
        intent.putExtra("txt_info_text", info);
        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a box becoming checked is handled. Checking one box unchecks the other, which calls
        // back here with isChecked false and is ignored. If the user unchecks the checked box
        // directly, both end up unchecked and scoringType keeps its last value.
        if (isChecked) {
            switch (buttonView.getId()) {
            case R.id.cb_match_play:
                strokePlayCheckBox.setChecked(false);
                scoringType = NassauConfigs.Mode.MATCH;
                break;
            case R.id.cb_stroke_play:
                matchPlayCheckBox.setChecked(false);
                scoringType = NassauConfigs.Mode.STROKE;
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Tapping a row only checks its box; onCheckedChanged then updates the other box and
        // scoringType.
        case R.id.rel_scoring_match_play:
            matchPlayCheckBox.setChecked(true);
            break;
        case R.id.rel_scoring_stroke_play:
            strokePlayCheckBox.setChecked(true);
            break;
        case R.id.help_info_match_play:
            showInfo(getString(R.string.game_type_title_match_play), getString(R.string.game_type_info_match_play));
            break;
        case R.id.help_info_stroke_play:
            showInfo(getString(R.string.game_type_title_stroke_play), getString(R.string.game_type_info_stroke_play));
            break;
        case R.id.btn_select_scoring:
            // Validates the three fields again now, then parses them to build the result.
            frontNineValid = validatePoints(frontNinePoints);
            backNineValid = validatePoints(backNinePoints);
            overallValid = validatePoints(overallPoints);
            // Each field is validated in its own statement before this test, so every invalid
            // field gets its error mark, not just the first one.
            if (frontNineValid && backNineValid && overallValid) {
                returnConfigs(new NassauConfigs(scoringType,
                        Float.valueOf(frontNinePoints.getText().toString()),
                        Float.valueOf(backNinePoints.getText().toString()),
                        Float.valueOf(overallPoints.getText().toString())));
            } else {
                // The error message is shown inside the content container, and the screen stays
                // open.
                MessageType.showMessage(this, R.string.nassau_message_incorrect_input, MessageType.ERROR, container);
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nassau_setup);
        setupToolbar2();
        container = (ViewGroup)findViewById(R.id.content);

        matchPlayRow = findViewById(R.id.rel_scoring_match_play);
        strokePlayRow = findViewById(R.id.rel_scoring_stroke_play);

        matchPlayCheckBox = (CheckBox)findViewById(R.id.cb_match_play);
        strokePlayCheckBox = (CheckBox)findViewById(R.id.cb_stroke_play);

        matchPlayHelpButton = (HelpButton)findViewById(R.id.help_info_match_play);
        strokePlayHelpButton = (HelpButton)findViewById(R.id.help_info_stroke_play);

        selectButton = (Button)findViewById(R.id.btn_select_scoring);

        frontNinePoints = (EditText)findViewById(R.id.et_points_front_9);
        backNinePoints = (EditText)findViewById(R.id.et_points_back_9);
        overallPoints = (EditText)findViewById(R.id.et_points_overall);

        matchPlayRow.setOnClickListener(this);
        strokePlayRow.setOnClickListener(this);

        matchPlayHelpButton.setOnClickListener(this);
        strokePlayHelpButton.setOnClickListener(this);

        selectButton.setOnClickListener(this);

        setupInputs();

        // The box is checked before the change listeners are attached at the lines below, so
        // onCheckedChanged does not fire here and scoringType must be set by hand.
        matchPlayCheckBox.setChecked(true);
        scoringType = NassauConfigs.Mode.MATCH;

        matchPlayCheckBox.setOnCheckedChangeListener(this);
        strokePlayCheckBox.setOnCheckedChangeListener(this);

    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending runnable on this handler, so no delayed validation
        // runs against the views after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return TAG;
    }
}
