/*
 * Drives the coaching screens under Robolectric against a server reached through call, and checks
 * each change both on screen and through the server's API. Each test creates users with signup or
 * the coach helper, which also turns coach mode on over the API. It links a student to a coach by
 * posting to api/coach, logs in, builds the screen, and waits for background loading to show the
 * expected text. The row and click helpers find a list row by its text and click a preference the
 * way the settings list does.
 */
package org.melriria.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melriria.game.JobTest;
import org.melriria.game.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.TaskState;
import unnamed.UserSession;

/** The coaching jobs: coach mode, coaches and students, coach notes and their messages. */
@RunWith(RobolectricTestRunner.class)
public class CoachJobsTest extends JobTest {
    @Test
    public void settingsTurnCoachModeOnWithADescription() throws Exception {
        signup("carol", "Carol", "Coach");
        login("carol");
        // Building with setup runs the activity through create, start and resume, so the
        // preference list exists before click looks up rows in it.
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, SettingsActivity.createIntent(RuntimeEnvironment.getApplication(),
                SettingsActivity.Mode.MAIN)).setup().get();
        click(screen, "pref_coach_mode");
        click(screen, "pref_coach_descrip");
        EditTextPreference description = (EditTextPreference) screen.findPreference("pref_coach_descrip");
        description.getEditText().setText("Short game coach");
        // The text typed into the EditText is only stored into the preference when the dialog's
        // positive button is pressed.
        press(((AlertDialog) description.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // The save reaches the server asynchronously, so the check is retried until the mode flag
        // is 1 and the description matches.
        waitFor(() -> {
            JSONObject user = new JSONObject(call("GET", "api/user", null, UserSession.sessionId)).getJSONObject("user");
            // The user's fields sit under one key in the user object, so the first key is followed
            // to reach them.
            user = user.getJSONObject(user.keys().next());
            return user.optInt("coach_mode") == 1 && "Short game coach".equals(user.optString("coach_description"));
        });
    }

    @Test
    public void coachListSearchesAddsAndRemovesACoach() throws Exception {
        signup("alice", "Alice", "Green");
        coach("carol", "Carol", "Coach");
        login("alice");
        Activity screen = Robolectric.buildActivity(CoachListActivity.class, new Intent(RuntimeEnvironment.getApplication(), CoachListActivity.class)).setup().get();
        ((SearchView) screen.findViewById(R.id.search_coach)).setQuery("carol", true);
        // Submitting the query starts the search, and the row appears only after its result
        // arrives.
        waitFor(() -> texts(screen).contains("Carol Coach"));
        press(row(screen, "Carol Coach").findViewById(R.id.btnAddCoach));
        // The coach list gaining a student_id field shows the add has reached the server before
        // the dialog is looked for.
        waitFor(() -> call("GET", "api/coach", null, UserSession.sessionId).contains("\"student_id\""));
        // The first coach is congratulated.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        List<View> dialog = new ArrayList<>();
        // Every view in the dialog's window is collected, so the congratulation text can be
        // matched whatever view holds it.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), dialog);
        assertTrue(dialog.stream().anyMatch(v -> v instanceof TextView && screen.getString(R.string.congratulation).contentEquals(((TextView) v).getText())));
        waitFor(() -> row(screen, "Carol Coach").findViewById(R.id.btnRemoveCoach).isShown());
        press(row(screen, "Carol Coach").findViewById(R.id.btnRemoveCoach));
        waitFor(() -> !call("GET", "api/coach", null, UserSession.sessionId).contains("\"student_id\""));
        // The test waits for the reload task to finish as well as for the add button, so that a
        // row left over from before the reload cannot pass the check.
        waitFor(() -> ((CoachListActivity) screen).loadTask.getStatus() == TaskState.FINISHED && row(screen, "Carol Coach").findViewById(R.id.btnAddCoach).isShown());
    }

    @Test
    public void studentsListShowsTheCoachsStudents() throws Exception {
        signup("alice", "Alice", "Green");
        long carol = coach("carol", "Carol", "Coach");
        // The link is made directly through the API in alice's session, so only the coach's side
        // goes through the UI.
        call("POST", "api/coach", "{\"coach\":{\"user_id\":" + carol + "}}", session("alice"));
        login("carol");
        Activity screen = Robolectric.buildActivity(StudentsListActivity.class, new Intent(RuntimeEnvironment.getApplication(), StudentsListActivity.class)).setup().get();
        waitFor(() -> texts(screen).contains("Alice Green"));
    }

    @Test
    public void studentsListFilteredToFavouritesWithNoneLeavesNoStudentShown() throws Exception {
        signup("alice", "Alice", "Green");
        long carol = coach("carol", "Carol", "Coach");
        call("POST", "api/coach", "{\"coach\":{\"user_id\":" + carol + "}}", session("alice"));
        login("carol");
        StudentsListActivity screen = Robolectric.buildActivity(StudentsListActivity.class, new Intent(RuntimeEnvironment.getApplication(), StudentsListActivity.class)).setup().get();
        // The student must show first, so that the later empty list comes from the filter and not
        // from a load that has not finished.
        waitFor(() -> texts(screen).contains("Alice Green"));
        // Favourites only, and back applies it: Alice is no favourite.
        choose(screen, R.id.action_filter);
        press(screen.findViewById(R.id.checkFavorite));
        screen.onBackPressed();
        // Reading the texts only after the reload task finishes keeps the earlier list from being
        // checked.
        waitFor(() -> screen.loadTask.getStatus() == TaskState.FINISHED);
        assertFalse(texts(screen).contains("Alice Green"));
        assertTrue(texts(screen).contains(screen.getString(R.string.no_students)));
    }

    @Test
    public void coachWritesANoteAndRepliesToItsTopic() throws Exception {
        long alice = signup("alice", "Alice", "Green");
        long carol = coach("carol", "Carol", "Coach");
        call("POST", "api/coach", "{\"coach\":{\"user_id\":" + carol + "}}", session("alice"));
        login("carol");
        // The intent carries alice's id, and the query by user_id below finds the posted note
        // among her topics.
        Activity note = Robolectric.buildActivity(NewCoachNoteActivity.class, NewCoachNoteActivity.createIntent(RuntimeEnvironment.getApplication(), null, alice)).setup().get();
        ((EditText) note.findViewById(R.id.edtTopicTitle)).setText("Putting");
        ((EditText) note.findViewById(R.id.edtTopicDesc)).setText("Keep the head still");
        press(note.findViewById(R.id.btn_post));
        // The test waits for the screen to finish before it queries the server for the note.
        waitFor(note::isFinishing);
        assertTrue(call("GET", "api/topic?user_id=" + alice, null, UserSession.sessionId).contains("Keep the head still"));

        Activity notes = Robolectric.buildActivity(CoachNotesActivity.class, CoachNotesActivity.createIntent(RuntimeEnvironment.getApplication(), alice)).setup().get();
        waitFor(() -> texts(notes).contains("Putting"));
        // find gives the view holding the text, and the loop below climbs to the nearest ancestor
        // with a click listener, which is the pressable row.
        View row = find(notes, "Putting");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        press(row);
        // Pressing the row starts another CoachNotesActivity, and its intent is taken from the
        // application's started activities and built here by hand.
        Activity topic = Robolectric.buildActivity(CoachNotesActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(topic).contains("Keep the head still"));
        ((EditText) topic.findViewById(R.id.txtReply)).setText("  ");
        press(topic.findViewById(R.id.btnPost));
        // A reply of two spaces must not be posted, so after a one second pause the message object
        // still holds exactly one entry.
        settle(1000);
        assertEquals(1, new JSONObject(call("GET", "api/topic?user_id=" + alice, null, UserSession.sessionId)).getJSONObject("message").length());
        ((EditText) topic.findViewById(R.id.txtReply)).setText("And follow through");
        press(topic.findViewById(R.id.btnPost));
        // The real reply must both show on screen and be stored on the server.
        waitFor(() -> texts(topic).contains("And follow through"));
        assertTrue(call("GET", "api/topic?user_id=" + alice, null, UserSession.sessionId).contains("And follow through"));
    }

    @Test
    public void deletingAMessageRemovesItFromTheTopic() throws Exception {
        long alice = signup("alice", "Alice", "Green");
        long carol = coach("carol", "Carol", "Coach");
        call("POST", "api/coach", "{\"coach\":{\"user_id\":" + carol + "}}", session("alice"));
        // The topic and its first message are made straight through the API as carol, and their
        // ids are the single keys of the response's topic and message objects.
        JSONObject sent = new JSONObject(call("POST", "api/message/", "{\"subject\":\"Driving\",\"body\":\"Tee it higher\",\"user_id\":" + alice + "}", session("carol")));
        long topicId = Long.parseLong(sent.getJSONObject("topic").keys().next());
        long messageId = Long.parseLong(sent.getJSONObject("message").keys().next());
        login("carol");
        // createTopicIntent opens the existing topic directly, without going through the notes
        // list.
        Activity topic = Robolectric.buildActivity(CoachNotesActivity.class, CoachNotesActivity.createTopicIntent(RuntimeEnvironment.getApplication(), alice, topicId, messageId, "Driving")).setup().get();
        waitFor(() -> texts(topic).contains("Tee it higher"));
        press(row(topic, "Tee it higher").findViewById(R.id.btnDelete));
        // The delete goes ahead only after the latest dialog is confirmed.
        press(ShadowDialog.getLatestDialog().findViewById(R.id.btnAddClub));
        waitFor(() -> !texts(topic).contains("Tee it higher"));
        // The message is also checked gone on the server, through the topic's message list.
        assertFalse(call("GET", "api/topic/" + topicId + "/message", null, UserSession.sessionId).contains("Tee it higher"));
    }

    /** The screens' last answers arrive before the server stops (the app's tasks wait for them on one shared thread). */
    @After
    public void letAnswersArrive() throws Exception {
        settle(500);
    }

    /** A user in coach mode. */
    private long coach(String name, String first, String last) throws Exception {
        long id = signup(name, first, last);
        // Coach mode is switched on through the API in the new user's session, so no test needs
        // the settings screen to make a coach.
        call("PUT", "api/user/coach_mode", "{\"coach_mode\":1}", session(name));
        return id;
    }

    /** The list row that shows the text. */
    private static View row(Activity a, String text) {
        // The loop below climbs from the text's view until its parent is a RecyclerView, so the
        // returned view is the whole row and its buttons can be found by id. The text must
        // therefore sit inside a RecyclerView row.
        View row = find(a, text);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        return row;
    }

    /** Clicks a preference's row as the settings list does. */
    private static void click(SettingsActivity screen, String key) throws Exception {
        ListView list = screen.getListView();
        Preference preference = screen.findPreference(key);
        // The adapter is searched for this very preference object, and a click is performed at
        // each matching position, so a key that is not in the list clicks nothing.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == preference) list.performItemClick(null, i, i);
        // The pause gives the click's effects, such as an opening dialog, time to happen before
        // the caller continues.
        settle(200);
    }
}
