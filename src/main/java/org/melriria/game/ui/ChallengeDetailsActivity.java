/*
 * Shows one challenge passed in the launching intent and lets the user join or leave it, or, for
 * challenges listed as created by this user, edit, end or delete it. Each server action runs in
 * its own BackgroundTask inner class, which shows a progress dialog before the request, calls a
 * ServerApi method with currentChallenge.id off the UI thread, then updates the screen from the
 * JSON reply. The tasks share the activity's currentChallenge, joinedChallenges, joinLeaveButton,
 * resultCode and resultIntent, so onCreate must have filled these before any click starts a task.
 * Successful actions set RESULT_OK and extras that onBackPressed hands back to the caller.
 */
package org.melriria.game.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.data.model.Challenge;
import org.melriria.game.data.model.Golfcourse;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.DialogHelper;
import unnamed.Logger2;
import unnamed.Logger4;
import unnamed.MessageType;
import unnamed.ServerApi;
import unnamed.UserSession;

/**
 * details of the challenge
 */
public class ChallengeDetailsActivity extends DataDroidActivity implements View.OnClickListener {

    /**
     * Passed to every task and every ServerApi call, and also returned as the screen name.
     */
    public static final String TAG5 = AppUtils.getClassName(ChallengeDetailsActivity.class);

    /**
     * Read from the "extra_challenge" intent extra in onCreate. Every task uses its id, and the
     * end and edit results change this same object before putting it into resultIntent.
     */
    public Challenge currentChallenge;
    /**
     * Challenge ids stored as strings and loaded from the "joined_challenges" preference. onClick
     * checks membership to choose leave or join, and the join and leave results add or remove the
     * current id.
     */
    public Set joinedChallenges;
    /**
     * Null until onCreate looks it up. Task results later relabel it or disable it.
     */
    public Button joinLeaveButton = null;
    public ProgressBar progressSpinner;

    /**
     * Stays RESULT_CANCELED unless a task succeeds. onBackPressed delivers it together with
     * resultIntent.
     */
    public int resultCode = RESULT_CANCELED;
    /**
     * Holds "extra_challenge" after a successful end or edit, and "deleted" after a successful
     * delete.
     */
    public Intent resultIntent = new Intent();

    /**
     * Adds users to the challenge. execute must receive a Long[][] whose first element is the
     * array of user ids.
     */
    public class JoinChallengeTask extends BackgroundTask {

        public Dialog progressDialog = null;

        public JoinChallengeTask() {
            super(TAG5);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Created before the request starts and dismissed in handleJoinResult on both the
            // success and the failure path.
            progressDialog = DialogHelper.createDialogWithMessage(
                    ChallengeDetailsActivity.this, getString(R.string.challenges_joining));
        }

        @Override
        public Object doInBackground(Object[] params) {
            // The varargs arrive as the outer Long[][]. requestJoin reads only ids[0], for example
            // the one-element array holding UserSession.getUserId().
            return requestJoin((Long[][]) params);
        }

        public JSONObject requestJoin(Long[]... ids) {
            try {
                // A null or empty id array skips the call and returns null, which handleJoinResult
                // treats as a failure.
                if (ids[0] != null && ids[0].length > 0) {
                    return ServerApi.addUsersToChallenge(currentChallenge.id, ids[0], TAG5);
                }
            } catch (Exception e) {
                // Exceptions are printed and swallowed, so the null return shows the join-failed
                // message.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            handleJoinResult((JSONObject) result);
        }

        public void handleJoinResult(JSONObject data) {
            // The base onPostExecute is called here with the parsed reply, not in onPostExecute
            // itself.
            super.onPostExecute(data);
            AppUtils.dismissDialog(progressDialog);

            // Success is decided only by the presence of the "added_user_id" key. Its value is
            // never read.
            if (data != null && data.has("added_user_id")) {
                joinLeaveButton.setText(R.string.challenges_leave_challenge);
                // Adding the id here makes the next click on the same button take the leave branch
                // in onClick.
                joinedChallenges.add(String.valueOf(currentChallenge.id));
                ChallengesActivity.addJoinedChallenge(currentChallenge.id);
                resultCode = RESULT_OK;
                DialogHelper.showJoinedChallenge(ChallengeDetailsActivity.this);
            } else {
                MessageType.show(ChallengeDetailsActivity.this, getString(R.string.challenges_join_challenge_failed),
                        MessageType.ERROR);
            }
        }
    }

    /**
     * Mirror of JoinChallengeTask that removes users. onClick starts it only from btn_leave, after
     * the leave confirmation.
     */
    public class LeaveChallengeTask extends BackgroundTask {

        public Dialog progressDialog = null;

        public LeaveChallengeTask() {
            super(TAG5);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogHelper.createDialogWithMessage(
                    ChallengeDetailsActivity.this, getString(R.string.challenges_leaving));
        }

        @Override
        public Object doInBackground(Object[] params) {
            return requestLeave((Long[][]) params);
        }

        public JSONObject requestLeave(Long[]... ids) {
            try {
                // As in requestJoin, an empty or null id array returns null and produces the
                // leave-failed message.
                if (ids[0] != null && ids[0].length > 0) {
                    return ServerApi.removeUsersFromChallenge(currentChallenge.id, ids[0], TAG5);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            handleLeaveResult((JSONObject) result);
        }

        public void handleLeaveResult(JSONObject data) {
            super.onPostExecute(data);
            AppUtils.dismissDialog(progressDialog);

            // Success is decided only by the presence of the "deleted_challenge_user" key.
            if (data != null && data.has("deleted_challenge_user")) {
                joinLeaveButton.setText(R.string.challenges_join_challenge);
                // Removing the id means the next click on the button starts a join again.
                joinedChallenges.remove(String.valueOf(currentChallenge.id));
                ChallengesActivity.removeJoinedChallenge(currentChallenge.id);
                resultCode = RESULT_OK;
            } else {
                MessageType.show(ChallengeDetailsActivity.this, getString(R.string.challenges_leave_challenge_failed),
                        MessageType.ERROR);
            }
        }
    }

    /**
     * Ends the current challenge on the server through ServerApi.endChallenge. onClick starts it
     * from btn_end.
     */
    public class ReloadChallengeTask extends BackgroundTask {

        public Dialog progressDialog;

        public ReloadChallengeTask() {
            super(TAG5);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogHelper.createDialogWithMessage(
                    ChallengeDetailsActivity.this, getString(R.string.loading));
        }

        @Override
        public Object doInBackground(Object[] params) {
            // The params are the empty Void[] from onClick. requestReload ignores them and needs
            // only currentChallenge.id.
            return requestReload((Void[]) params);
        }

        public JSONObject requestReload(Void... parms) {
            try {
                return ServerApi.endChallenge(currentChallenge.id, TAG5);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            handleReloadResult((JSONObject) result);
        }

        public void handleReloadResult(JSONObject data) {
            super.onPostExecute(data);
            AppUtils.dismissDialog(progressDialog);

            // The reply nests the changed challenge under updated_challenge and then challenge.
            // That inner object supplies the new status and end_utc_timestamp.
            if (data != null && data.has("updated_challenge")) {
                try {
                    data = data.getJSONObject("updated_challenge");
                    data = data.getJSONObject("challenge");
                    resultCode = RESULT_OK;
                    // Copies the server values into the shared Challenge, which is then put into
                    // resultIntent so the caller receives the ended state.
                    currentChallenge.status = data.getInt("status");
                    currentChallenge.end_utc_timestamp = data.getString("end_utc_timestamp");
                    resultIntent.putExtra("extra_challenge", (Parcelable) currentChallenge);
                    // Gives the same disabled ended label that onCreate sets for a challenge whose
                    // status is 2.
                    joinLeaveButton.setText(R.string.challenges_ended_challenge);
                    joinLeaveButton.setEnabled(false);
                    // Hide the creator's edit controls again.
                    ViewFlipper editFlip = (ViewFlipper) findViewById(R.id.flipper);
                    // Child 0 is the plain view. onCreate switches to child 1 to show the creator
                    // controls, so this hides them once the challenge is ended.
                    editFlip.setDisplayedChild(0);
                } catch (Exception e) {
                   e.printStackTrace();
                }

            } else {
                MessageType.show(ChallengeDetailsActivity.this, getString(R.string.challenges_leave_challenge_failed),
                        MessageType.ERROR);
            }
        }
    }

    /**
     * Deletes the current challenge through ServerApi.deleteChallenge. onClick starts it from
     * btn_delete.
     */
    public class DeleteChallengeTask extends BackgroundTask {

        public Dialog progressDialog;

        public DeleteChallengeTask() {
            super(TAG5);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogHelper.createDialogWithMessage(
                    ChallengeDetailsActivity.this, getString(R.string.loading));
        }

        @Override
        public Object doInBackground(Object[] params) {
            return requestDelete((Void[]) params);
        }

        public JSONObject requestDelete(Void... parms) {
            try {
                return ServerApi.deleteChallenge(currentChallenge.id, TAG5);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            handleDeleteResult((JSONObject) result);
        }

        public void handleDeleteResult(JSONObject data) {
            super.onPostExecute(data);
            AppUtils.dismissDialog(progressDialog);

            // Success is decided only by the presence of "deleted_challenge_id".
            if (data != null && data.has("deleted_challenge_id")) {
                resultIntent.putExtra("deleted", true);
                resultCode = RESULT_OK;
                // Sets the extra and RESULT_OK first, then calls onBackPressed, which delivers
                // them and closes the screen.
                onBackPressed();
            } else {
                MessageType.show(ChallengeDetailsActivity.this, getString(R.string.challenges_leave_challenge_failed),
                        MessageType.ERROR);
            }
        }
    }

    /**
     * Sends a new title and description. execute must receive a String[][] whose first element is
     * the pair title, then description.
     */
    public class EditChallengeTask extends BackgroundTask {

        public Dialog progressDialog;

        public EditChallengeTask() {
            super(TAG5);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogHelper.createDialogWithMessage(
                    ChallengeDetailsActivity.this, getString(R.string.loading));
        }

        @Override
        public Object doInBackground(Object[] params) {
            return requestUpdate((String[][]) params);
        }

        public JSONObject requestUpdate(String[]... parms) {
            try {
                // parms[0] is passed as built in onClick: index 0 is the title and index 1 is the
                // description.
                return ServerApi.updateChallengeDisplay(currentChallenge.id, parms[0], TAG5);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            handleUpdateResult((JSONObject) result);
        }

        public void handleUpdateResult(JSONObject data) {
            super.onPostExecute(data);
            AppUtils.dismissDialog(progressDialog);

            if (data != null && data.has("updated_challenge")) {
                try {
                    // data2 keeps the updated_challenge object so both of its children can be
                    // read: attribute_value supplies the description and challenge supplies
                    // display_name.
                    JSONObject data2 = data.getJSONObject("updated_challenge");
                    data = data2.getJSONObject("attribute_value");
                    // The title and description on screen are refreshed from the reply, not from
                    // the values that were sent.
                    currentChallenge.setDescription(data.getString("presentation_data"));
                    data = data2.getJSONObject("challenge");
                    currentChallenge.display_name = data.getString("display_name");
                    ((TextView) findViewById(R.id.text_list_item_title)).setText(
                            currentChallenge.display_name);
                    ((TextView) findViewById(R.id.text_list_item_desc)).setText(
                            currentChallenge.getDescription());
                    // Returns the edited challenge to the caller, in the same way as the end
                    // result.
                    resultIntent.putExtra("extra_challenge", (Parcelable) currentChallenge);
                    resultCode = RESULT_OK;
                } catch (Exception e) {
                   e.printStackTrace();
                }
            } else {
                MessageType.show(ChallengeDetailsActivity.this, getString(R.string.challenges_leave_challenge_failed),
                        MessageType.ERROR);
            }
        }
    }

    @Override
    public void onClick(View button) {
        // Handles the buttons of this screen and the ids of the confirming buttons of the
        // DialogHelper dialogs. Each dialog receives this activity as its listener.
        switch (button.getId()) {
            case R.id.btn_delete:
                // An empty Void array is enough because the delete request needs only
                // currentChallenge.id.
                new DeleteChallengeTask().execute(new Void[0]);
                break;

            case R.id.btn_end:
                new ReloadChallengeTask().execute(new Void[0]);
                break;

            case R.id.btn_challenge_details_join_leave: {
                // Ids are stored as strings, so the numeric id is converted first. For example, id
                // 42 is looked up as "42".
                if (joinedChallenges.contains(String.valueOf(currentChallenge.id))) {
                    // Leaving asks for confirmation, and its btn_leave case starts the task.
                    // Joining starts right away.
                    DialogHelper.showLeaveChallenge(this, this);
                } else {
                    new JoinChallengeTask().execute(new Long[][] {new Long[] {UserSession.getUserId()}});
                }
                break;
            }

            case R.id.btn_challenge_edit:
                // Gives the edit dialog the current title and description.
                DialogHelper.showEditChallenge(this, this, new String[] {
                		currentChallenge.display_name,
                        currentChallenge.getDescription()} );
                break;

            case R.id.btn_challenge_delete:
                DialogHelper.showDeleteChallenge(this, this);
                break;

            case R.id.btn_challenge_end:
                DialogHelper.showEndChallenge(this, this);
                break;

            case R.id.btn_challenge_dialog_edit:
                // The new title and description are read from tags on the clicked view under
                // tag_challenge_title and tag_challenge_desc, in that order, matching
                // requestUpdate.
                new EditChallengeTask().execute(new String[][] {new String[] {
                		(String) button.getTag(R.id.tag_challenge_title),
                		(String) button.getTag(R.id.tag_challenge_desc)}} );
                break;

            case R.id.btn_leave:
                new LeaveChallengeTask().execute(new Long[][] {new Long[] {UserSession.getUserId()}});
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Setting the result before finish makes resultCode and resultIntent reach the caller on
        // every exit path, including the toolbar home button and the end of a delete.
        setResult(resultCode, resultIntent);
        finish();
        // Replaces the exit animation with a slide out upward and gives no enter animation.
        overridePendingTransition(0, R.anim.activity_slide_out_up);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.challenges_more_details);
        // Requires the intent extras and "extra_challenge". The remaining setup reads this
        // challenge without a null check.
        currentChallenge = (Challenge) getIntent().getExtras().getParcelable("extra_challenge");
        // Optional list of courses, used only for logging and for the course names below.
        ArrayList<Golfcourse> courses = getIntent().getExtras().getParcelableArrayList("extra_courses");

        // the message is built but not logged
        new StringBuilder().append("onCreate challenge:").append(currentChallenge);
        if (!(courses == null))
            Logger2.log(4, TAG5, "onCreate_courses", courses);

        SharedPreferences prefs = MelriRiaApplication.getPreferences();
        // Both preference sets default to empty when their keys are absent, so a first launch
        // shows a plain join button.
        joinedChallenges = prefs.getStringSet("joined_challenges", new HashSet());
        // Used only here, to decide whether the user sees the creator controls.
        Set createdChallenges = prefs.getStringSet("created_challenges", new HashSet());

        setContentView(R.layout.activity_challenge_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitleColor(toolbar);
        setupToolbar();

        progressSpinner = (ProgressBar) findViewById(R.id.progress_spinner);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView)findViewById(R.id.text_list_item_title)).setText(currentChallenge.display_name);

        ((TextView)findViewById(R.id.text_list_item_summary)).setText(
                currentChallenge.getFriendlyRankingOrder(getResources()));

        ((TextView)findViewById(R.id.text_list_item_desc)).setText(
                currentChallenge.getDescription());


        ((TextView)findViewById(R.id.txt_challenge_comp)).setText(
                String.format(Locale.US, getString(R.string.challenges_competition),
                        (currentChallenge.getFriendlyRankingOrder(getResources())))
                        .replace("Challenge", ""));

        ((TextView)findViewById(R.id.txt_challenge_tie)).setText(
                String.format(Locale.US, getString(R.string.challenges_tie),
                        (currentChallenge.getFriendlyTieBreaker(getResources())))
                        .replace("Challenge", ""));

        // A null or empty golfcourse_id_restriction means any course. Otherwise the names of the
        // passed courses are joined.
        if (currentChallenge.getAttributeValue().golfcourse_id_restriction == null
                || currentChallenge.getAttributeValue().golfcourse_id_restriction.length <= 0) {
            ((TextView) findViewById(R.id.txt_challenge_course)).setText(
                    getString(R.string.challenges_search_any_course));
        } else {
            // If no courses were passed, the course text keeps its layout default.
            if (! (courses == null || courses.isEmpty())) {
                // The names are joined with ", ". For example, courses A, B and C give "A, B, C".
                StringBuilder txt = new StringBuilder().append(courses.get(0).name);
                for (int i =1 ; i <courses.size(); i ++) {
                    txt.append(", ").append(courses.get(i).name);
                }
                ((TextView)findViewById(R.id.txt_challenge_course)).setText(txt.toString());
            }
        }

        ((TextView)findViewById(R.id.txt_challenge_date)).setText(currentChallenge.getDates());

        // set up the join/leave button
        joinLeaveButton = (Button)findViewById(R.id.btn_challenge_details_join_leave);
        joinLeaveButton.setOnClickListener(this);

        // The creator check comes first, so a creator who has also joined sees the creator
        // controls or the ended label, never the leave label.
        if (createdChallenges.contains(String.valueOf(currentChallenge.id))) {
            // A created challenge with status 2 gets the disabled ended label instead of the
            // creator controls.
            if (currentChallenge.status == 2) {
                joinLeaveButton.setText(R.string.challenges_ended_challenge);
                joinLeaveButton.setEnabled(false);
            } else {
                // show the creator's edit controls
                ViewFlipper editFlip = (ViewFlipper) findViewById(R.id.flipper);
                // Child 1 shows the creator controls. They are wired to onClick only in this
                // branch, so other users cannot trigger them.
                editFlip.setDisplayedChild(1);
                findViewById(R.id.btn_challenge_edit).setOnClickListener(this);
                findViewById(R.id.btn_challenge_end).setOnClickListener(this);
                findViewById(R.id.btn_challenge_delete).setOnClickListener(this);
            }

        } else if (joinedChallenges.contains(String.valueOf(currentChallenge.id))) {
            // A joined user sees the leave label, and onClick then opens the leave confirmation.
            joinLeaveButton.setText(R.string.challenges_leave_challenge);

        } else if (currentChallenge.status == 2) {
            // For challenges that are neither created nor joined, status 2 disables the join
            // button. Any other status keeps the layout's default label.
            joinLeaveButton.setText(R.string.challenges_ended_challenge);
            joinLeaveButton.setEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Adds the share entry that onOptionsItemSelected handles.
        inflater.inflate(R.menu.share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up button uses the same exit path as the back button, so the result is
            // delivered there too.
            case android.R.id.home:
                // Respond to the home button
                onBackPressed();
                return true;

            case R.id.menu_item_share:
                // Make it easy to share the content via other apps
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing Challenge URL");
                // The shared text is a fixed address with the challenge id appended.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "http://www.sharing.example/challenges/"
                        + currentChallenge.id);
                startActivity(Intent.createChooser(sharingIntent, "Share Challenge URL"));
                return true;

            default:
                // Any other item goes to the superclass.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public String getScreenName() {
        // Reports the class-name tag as the screen name.
        return TAG5;
    }
}
