/*
 * Collects a challenge's fields through child screens. The calendar answers under request codes 1
 * and 2 with a date string. The course search answers under 6 with a list of courses, of which the
 * first is kept. create checks that a name and both dates are present and in order, buildChallenge
 * turns the fields into a Challenge, and CreateTask sends it in the background. On success the
 * task records the new id with ChallengesActivity, broadcasts a local refresh and closes this
 * screen; on failure it shows an error.
 */
package org.melriria.game.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.data.model.Challenge;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.Golfcourse;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.AppUtils;
import unnamed.DialogHelper;
import unnamed.Logger4;
import unnamed.MessageType;
import unnamed.ServerApi;

/**
 * Creates a challenge: a name, the first and last day (picked on the calendar), an optional course
 * and whether anyone may join. The new challenge then opens, where players are invited.
 */
public class CreateChallengeActivity extends DataDroidActivity {
    public static final String TAG = AppUtils.getClassName(CreateChallengeActivity.class);

    public Date startDate;
    public Date endDate;
    public Golfcourse course;
    public EditText nameEdit;
    public TextView startText;
    public TextView endText;
    public TextView courseText;
    public CompoundButton publicSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_challenge);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.challenges_create);

        nameEdit = findViewById(R.id.etxt_create_challenge_name);
        startText = findViewById(R.id.txt_create_challenge_start);
        endText = findViewById(R.id.txt_create_challenge_end);
        courseText = findViewById(R.id.txt_create_challenge_course);
        publicSwitch = findViewById(R.id.switch_create_challenge_public);

        // The start picker begins at today, and the end picker at the chosen start or today. A
        // start moved past the end is caught only in create.
        startText.setOnClickListener(v -> pickDate(1, R.string.challenges_start_date, new Date()));
        endText.setOnClickListener(v -> pickDate(2, R.string.challenges_end_date, startDate != null ? startDate : new Date()));
        // Request code 6 brings back the answer from the course search.
        courseText.setOnClickListener(v -> startActivityForResult(SearchActivity.createIntent(this, Enums.Search.CHALLENGE), 6));
        findViewById(R.id.btn_create_challenge).setOnClickListener(v -> create());
    }

    /**
     * The calendar offers days from earliest on and answers under requestCode.
     */
    public final void pickDate(int requestCode, int header, Date earliest) {
        Intent intent = new Intent(this, CalenderChallengeActivity.class);
        intent.putExtra("header", getString(header));
        // The earliest day is sent as a string in the calendar's own format, the same format used
        // to parse its answer.
        intent.putExtra("starts", CalenderChallengeActivity.dateFormat.format(earliest));
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and answers without data are ignored.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        try {
            if (requestCode == 1) {
                // A string that fails to parse throws before the label is set, so the date and its
                // label stay as they were, and the catch below logs the error.
                startDate = CalenderChallengeActivity.dateFormat.parse(data.getStringExtra("selected"));
                startText.setText(data.getStringExtra("selected"));
            } else if (requestCode == 2) {
                endDate = CalenderChallengeActivity.dateFormat.parse(data.getStringExtra("selected"));
                endText.setText(data.getStringExtra("selected"));
            } else if (requestCode == 6) {
                ArrayList<Golfcourse> courses = data.getParcelableArrayListExtra("org.melriria.game.COURSE");
                // Only the first course returned is kept.
                if (courses != null && !courses.isEmpty()) {
                    course = courses.get(0);
                    courseText.setText(course.name);
                }
            }
        } catch (Exception e) {
            Logger4.error(TAG, "Handled - onActivityResult:" + e, e);
        }
    }

    public final void create() {
        String name = nameEdit.getText().toString().trim();
        // The trimmed name and both dates are required; the course is not.
        if (TextUtils.isEmpty(name) || startDate == null || endDate == null) {
            MessageType.show(this, getString(R.string.challenges_create_missing), MessageType.ERROR);
            return;
        }
        // before is strict, so a challenge that starts and ends on the same day is accepted.
        if (endDate.before(startDate)) {
            MessageType.show(this, getString(R.string.challenges_create_end_before_start), MessageType.ERROR);
            return;
        }
        new CreateTask(this).execute(buildChallenge(name));
    }

    /**
     * An individual challenge ranked by each player's best round, net to par; it runs from the
     * start of the first day to the end of the last, sent in UTC.
     */
    public final Challenge buildChallenge(String name) {
        // Both timestamps are written with this UTC format; Locale.US keeps the digits ASCII.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Moving one day forward and one second back gives the last second of the end day. For an
        // end day parsed as midnight, the result is 23:59:59 of that day, which is then written in
        // UTC.
        Calendar end = Calendar.getInstance();
        end.setTime(endDate);
        end.add(Calendar.DAY_OF_MONTH, 1);
        end.add(Calendar.SECOND, -1);

        Challenge.AttributeValue attributes = new Challenge.AttributeValue();
        attributes.ranking_round_aggregation = "best";
        attributes.ranking_ordered_statistics = new String[]{"net_under_over"};
        // The array is empty when no course was chosen.
        attributes.golfcourse_id_restriction = course != null ? new long[]{course.id} : new long[0];
        attributes.presentation_data = name;

        Challenge challenge = new Challenge();
        challenge.challenge_type = new Challenge.ChallengeType("individual", 3);
        challenge.display_name = name;
        challenge.start_utc_timestamp = utc.format(startDate);
        challenge.end_utc_timestamp = utc.format(end.getTime());
        challenge.privacy_type = publicSwitch.isChecked() ? 1 : 0;
        challenge.invitation_type = 1;
        challenge.setAttributeValue(attributes);
        return challenge;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    public static class CreateTask extends BackgroundTask<Challenge, Void, Challenge> {
        /**
         * A weak reference keeps the task from holding a closed screen alive; each use checks it
         * for null.
         */
        public final WeakReference<CreateChallengeActivity> activityRef;
        public Dialog progressDialog;

        public CreateTask(CreateChallengeActivity activity) {
            super(TAG);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPreExecute() {
            CreateChallengeActivity activity = activityRef.get();
            if (activity != null) {
                // The dialog is created only while the screen still exists.
                progressDialog = DialogHelper.createDialogWithMessage(activity, activity.getString(R.string.challenges_creating));
            }
        }

        /**
         * The created challenge as the server stored it, or null when the request failed.
         */
        @Override
        public Challenge doInBackground(Challenge... challenges) {
            try {
                JSONObject response = ServerApi.createChallenge(challenges[0], TAG);
                // A missing id, or an id of 0, counts as a failure. Otherwise the parsed response
                // is looked up by that id, and a miss also gives null.
                long id = response.optLong("id", 0);
                return id == 0 ? null : Challenge.parseAll(response).get(id);
            } catch (Exception e) {
                Logger4.error(TAG, "Handled - CreateChallenge:" + e, e);
                return null;
            }
        }

        @Override
        public void onPostExecute(Challenge created) {
            // The dialog is dismissed first, so it closes even when the screen is gone.
            AppUtils.dismissDialog(progressDialog);
            CreateChallengeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (created == null) {
                // On failure the form stays filled in, ready for another try.
                MessageType.show(activity, activity.getString(R.string.challenges_create_failed), MessageType.ERROR);
                return;
            }
            // The new id is recorded and a local refresh broadcast is sent before the challenge
            // opens.
            ChallengesActivity.addCreatedChallenge(created.id);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("org.melriria.action.REFRESH"));
            // The chosen course goes along as a list, which is empty when no course was chosen.
            ArrayList<Golfcourse> courses = new ArrayList<>();
            if (activity.course != null) {
                courses.add(activity.course);
            }
            activity.startActivity(ChallengeActivity.newIntentWithFlag(activity, created, courses, true));
            // Closing the form keeps Back from returning to it.
            activity.finish();
        }
    }
}
