/*
 * Robolectric tests of the play tab, the golf bag and "my games" screens, each run against the
 * server's API with a freshly signed-up user logged in. storeRound uploads one hole and signs it
 * only when asked, and storedRound reads it back, returning null once it is gone. Each test builds
 * a screen as the app would start it, presses its views, and follows the activity it started
 * through next(), which consumes that start. Results are checked in the screens' texts, in the
 * intents and results they pass on, and in the round's server state.
 */
package org.melriria.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melriria.game.JobTest;
import org.melriria.game.R;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.Golfcourse;
import org.melriria.game.data.model.NearByGolfCourse;
import org.melriria.game.data.model.TeesAttribute;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import unnamed.ConnectionManager;
import unnamed.CourseFetcher;
import unnamed.GetPolygonsTask;
import unnamed.RoundMasterResult;
import unnamed.UserEquipmentFetcher;
import unnamed.UserSession;

/** The play and golf-bag jobs against the backend stand-in, logged in as the app logs in. */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest extends JobTest {

    /**
     * Runs before every test. All later requests carry UserSession.sessionId.
     */
    @Before
    public void logIn() throws Exception {
        signup("alice", "Alice", "Able");
        login("alice");
    }

    /** A round on Willow Creek's first hole (par 4): a drive, an approach and two putts; signed unless told. */
    long storeRound(boolean signed) throws Exception {
        // Four shots on hole 1: clubs 1, 19, 25 and 25, with the last two as putts. That is 4
        // strokes, which the scorecard test reads as the score for hole 1.
        return storeRound(signed, 1, new JSONArray()
                .put(new JSONObject().put("latitude", 44.05000).put("longitude", -123.02000).put("equipment_subtype_id", 1))
                .put(new JSONObject().put("latitude", 44.05250).put("longitude", -123.02040).put("equipment_subtype_id", 19))
                .put(new JSONObject().put("latitude", 44.05325).put("longitude", -123.02048).put("putt_shot", 1).put("equipment_subtype_id", 25))
                .put(new JSONObject().put("latitude", 44.05329).put("longitude", -123.02050).put("putt_shot", 1).put("equipment_subtype_id", 25)));
    }

    long storeRound(boolean signed, int holeno, JSONArray shots) throws Exception {
        // Always a single hole on scorecard 1100. holeno picks which hole the shots belong to.
        String round = new JSONObject().put("scorecard_id", 1100).put("holes", new JSONArray().put(new JSONObject().put("holeno", holeno).put("shots", shots))).toString();
        // The upload answer's "id" is the round id used in every api/round/{id} path.
        long id = new JSONObject(call("POST", "upload", round, UserSession.sessionId)).getLong("id");
        // Without signing, the round stays unsigned, which is what the unsigned round list shows.
        if (signed) call("POST", "api/round/" + id + "/sign", "{}", UserSession.sessionId);
        return id;
    }

    JSONObject storedRound(long id) throws Exception {
        // Uses optJSONObject, so a missing "round" object or a missing entry for this id gives
        // null instead of throwing. deletingARoundRemovesIt waits on that null.
        JSONObject rounds = new JSONObject(call("GET", "api/round/" + id, null, UserSession.sessionId)).optJSONObject("round");
        return rounds == null ? null : rounds.optJSONObject(String.valueOf(id));
    }

    static boolean shows(Activity a, String text) {
        // Matches any text on the screen that contains the given string, so "Willow Creek" also
        // matches "Willow Creek Golf Club".
        return texts(a).stream().anyMatch(t -> t.contains(text));
    }

    /** Opens the next screen that this one started, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Taking the next started intent removes it from the record, so a second call for the same
        // start finds nothing.
        Intent started = shadowOf(from).getNextStartedActivity();
        // Fails with the intent (or "null") in the message when nothing was started or another
        // screen was started.
        assertTrue(String.valueOf(started), started != null && started.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** My games: a round's summary, as the round list opens it. */
    MyGamesDetailsView details(long id) throws Exception {
        // Starts the summary with the round id, the current user and first name "Alice".
        MyGamesDetailsView a = Robolectric.buildActivity(MyGamesDetailsView.class,
                MyGamesDetailsView.createIntent(RuntimeEnvironment.getApplication(), id, UserSession.getUserId(), "Alice")).setup().get();
        // Waits until the course name appears, which means the round has loaded.
        waitFor(() -> shows(a, "Willow Creek"));
        return a;
    }

    @Test
    public void golfBagListsTheEquipmentTypes() throws Exception {
        // createIntent is passed true, as the golf bag opens the list.
        EquipmentTypeListActivity a = Robolectric.buildActivity(EquipmentTypeListActivity.class,
                EquipmentTypeListActivity.createIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
        // The list loads asynchronously. Once "Ball" shows, the "Club" entry is expected to be
        // there as well.
        waitFor(() -> shows(a, "Ball"));
        assertTrue(shows(a, "Club"));
    }

    @Test
    public void myGamesShowsTheStoredRound() throws Exception {
        MyGamesDetailsView a = details(storeRound(true));
        assertTrue(texts(a).toString(), shows(a, "Willow Creek Golf Club"));
    }

    @Test
    public void roundSetUpStartsTheRoundScreen() throws Exception {
        // As the play tab does: the course with its scorecard, then the round stored (GetPolygonsTask), then the setup.
        Object[] got = background(() -> {
            // Course 11 is Willow Creek, as the later check on the started intent confirms.
            NearByGolfCourse course = new CourseFetcher(11).call();
            HashMap<String, Object> p = new HashMap<>();
            p.put("course", course);
            p.put("scorecard", course.scorecard);
            return new Object[]{course, new GetPolygonsTask(p, "test", null).fetchAndSavePolygons(), new UserEquipmentFetcher(UserSession.getUserId()).call()};
        });
        NearByGolfCourse course = (NearByGolfCourse) got[0];
        RoundMasterResult result = (RoundMasterResult) got[1];
        // Starting the round needs a stored round master, because its play-golf round id becomes
        // round_id.
        assertTrue(result.hasRoundMaster());
        // Tee box -1, an empty TeesAttribute and connection mode NONE set the round up without any
        // device.
        Intent intent = RoundSetUpActivity.createIntent(RuntimeEnvironment.getApplication())
                .putExtra("club_data", (Parcelable) got[2])
                .putExtra("hole_no", 1).putExtra("round_id", result.getRoundMaster().getPlayGolfRoundId())
                .putExtra("user_id", UserSession.getUserId()).putExtra("course", (Parcelable) course).putExtra("tee_box", -1)
                .putExtra("scorecard", (Parcelable) new TeesAttribute())
                .putExtra("med_state", ConnectionManager.ConnectionMode.NONE);
        RoundSetUpActivity a = Robolectric.buildActivity(RoundSetUpActivity.class, intent).setup().get();
        waitFor(() -> shows(a, "Willow Creek Golf Club"));
        // The starting hole, picked from the hole list the screen opens.
        press(a.findViewById(R.id.rl_round_setup_hole));
        SpinnerActivity holes = next(a, SpinnerActivity.class);
        // Presses the first clickable view tagged 8 in the hole list. Tag 8 becomes selectHoleno 9
        // below, so tags count holes from 0.
        press(views(holes).stream().filter(v -> v.hasOnClickListeners() && Integer.valueOf(8).equals(v.getTag())).findFirst().get());
        // Returns the hole list's result to the setup screen, as the system would when the list
        // closes.
        shadowOf(a).receiveResult(holes.getIntent(), Activity.RESULT_OK, shadowOf(holes).getResultIntent());
        press(a.findViewById(R.id.btn_start_round));
        // The round screen starts asynchronously. peekNextStartedActivity checks for it without
        // consuming, so getNextStartedActivity can still take it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(TaggingActivity.class.getName(), started.getComponent().getClassName());
        // The course chosen in setup reaches the round screen as its "course" extra.
        assertEquals(11, ((NearByGolfCourse) started.getParcelableExtra("course")).id);
        assertEquals(9, started.getIntExtra("selectHoleno", 0));
    }

    @Test
    public void courseSearchFindsTheCourseByName() throws Exception {
        CourseSearchActivity a = Robolectric.buildActivity(CourseSearchActivity.class,
                CourseSearchActivity.createIntent(RuntimeEnvironment.getApplication(), Enums.Search.PLAY_GOLF, null)).setup().get();
        a.startSearch("Willow");
        // Waits for search results to arrive. "Springfield" is text that appears with them.
        waitFor(() -> shows(a, "Springfield"));
        // The row is the parent of the text view that holds the course name.
        View row = (View) find(a, "Willow Creek Golf Club").getParent();
        // The row must be laid out with a height, and the list must be tall enough to show it.
        assertTrue(a.findViewById(R.id.lst_course).getHeight() >= row.getHeight() && row.getHeight() > 0);
        press(row);
        // Pressing the row sets the result intent, whose "org.melriria.game.COURSE" list holds the
        // picked course first.
        Golfcourse picked = (Golfcourse) shadowOf(a).getResultIntent().getParcelableArrayListExtra("org.melriria.game.COURSE").get(0);
        assertEquals("Willow Creek Golf Club", picked.name);
    }

    @Test
    public void scorecardShowsTheHolesAndTheScore() throws Exception {
        MyGamesDetailsView a = details(storeRound(true));
        press(a.findViewById(R.id.btnScorecard));
        ScorecardActivity card = next(a, ScorecardActivity.class);
        // "Total" shows once the scorecard has been filled.
        waitFor(() -> texts(card).contains("Total"));
        // Each hole: its number, yards from three tees, par, then the score: hole 1 played in 4, hole 2 not played.
        java.util.List<String> shown = texts(card);
        // indexOfSubList requires the texts to be consecutive and in this order: hole 1, three tee
        // yardages 392, 392 and 372, par 4, score 4.
        assertTrue(shown.toString(), Collections.indexOfSubList(shown, List.of("1", "392", "392", "372", "4", "4")) >= 0);
        // Hole 2 (par 3) was not played, so its score shows "-".
        assertTrue(shown.toString(), Collections.indexOfSubList(shown, List.of("2", "185", "185", "165", "3", "-")) >= 0);
    }

    @Test
    public void notesAreSavedOnTheRound() throws Exception {
        long id = storeRound(true);
        MyGamesDetailsView a = details(id);
        press(a.findViewById(R.id.notesLL));
        NotesActivity notes = next(a, NotesActivity.class);
        ((TextView) notes.findViewById(R.id.notesEDT)).setText("Windy on the back nine");
        // Leaving the notes screen with back is what saves the note.
        notes.onBackPressed();
        waitFor(notes::isFinishing);
        // The note reaches the server round and also comes back in the result intent's "note"
        // extra.
        assertEquals("Windy on the back nine", storedRound(id).optString("notes"));
        assertEquals("Windy on the back nine", shadowOf(notes).getResultIntent().getStringExtra("note"));
    }

    @Test
    public void deletingARoundRemovesIt() throws Exception {
        long id = storeRound(true);
        MyGamesDetailsView a = details(id);
        // Pressing this view opens a confirmation dialog, and its button with id btnAddClub
        // confirms the delete.
        press(a.findViewById(R.id.fontTextView2));
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        press(confirm.findViewById(R.id.btnAddClub));
        // Deleting happens asynchronously. The round is gone once storedRound returns null.
        waitFor(() -> storedRound(id) == null);
        waitFor(() -> UserSession.roundsChanged);
        // back home, My Rounds loads the rounds, then lists those it has cached: the last round is gone from both
        java.util.concurrent.atomic.AtomicReference<Object> listed = new java.util.concurrent.atomic.AtomicReference<>();
        // Reloads the rounds as home does, with no callback attached.
        new org.melriria.game.async.LoadFriendsGameDataAsync(null).execute(0L, 100L, 1L, UserSession.getUserId());
        // Reads back the cached rounds. The callback stores the result so the test can wait on it.
        new org.melriria.game.async.LoadCacheFriendsGameDataAsync(new unnamed.AsyncCallback() {
            @Override
            public void onPostExecute(Object result) {
                listed.set(result);
            }
        }).execute();
        waitFor(() -> listed.get() != null);
        // With the only round deleted, the cached list has no markersOp.
        assertNull(((org.melriria.game.async.LoadFriendsGameDataAsync.FriendsGameResult) listed.get()).markersOp);
    }

    @Test
    public void unsignedRoundsListOpensTheRoundForReview() throws Exception {
        long id = storeRound(false);
        UnsignedRoundList a = Robolectric.buildActivity(UnsignedRoundList.class).setup().get();
        waitFor(() -> shows(a, "Willow Creek Golf Club"));
        press(a.findViewById(R.id.detailRL));
        // The round is opened through the application context, so the start is recorded on the
        // application and not on the activity.
        Intent review = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PostTaggingActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(id, review.getLongExtra("round_id", 0));
        // The review screen is told that the round is unsigned.
        assertTrue(review.getBooleanExtra("is_unsigned", false));
    }

    @Test
    public void mergingTwoRoundsSignsOneRoundWithBothHoles() throws Exception {
        long first = storeRound(true);
        // A second signed round: two shots, the last of them a putt, on hole 2.
        long second = storeRound(true, 2, new JSONArray()
                .put(new JSONObject().put("latitude", 44.0538).put("longitude", -123.0212).put("equipment_subtype_id", 21))
                .put(new JSONObject().put("latitude", 44.0551).put("longitude", -123.0221).put("putt_shot", 1).put("equipment_subtype_id", 25)));
        MyGamesDetailsView a = details(first);
        choose(a, R.id.menu_item_merge);
        MergeActivity merge = next(a, MergeActivity.class);
        View list = merge.findViewById(R.id.lv_merge_rounds);
        // The merge candidates load asynchronously, so the test waits until the list shows a row.
        waitFor(() -> list.isShown() && list.findViewById(R.id.detailRL) != null);
        press(list.findViewById(R.id.detailRL));
        // Both rounds' holes come into the chart before the merge can take them.
        waitFor(() -> ((org.melriria.game.views.GameHistoryCustomBarChart) merge.findViewById(R.id.chart_merge)).getHoleScores().size() > 0);
        press(merge.findViewById(R.id.btn_merge));
        waitFor(merge::isFinishing);
        // After the merge the screen finishes and opens the merged round's summary, whose
        // "PassedRoundId" is the new round.
        long merged = next(merge, MyGamesDetailsView.class).getIntent().getLongExtra("PassedRoundId", 0);
        // Only the merged round is signed. Both source rounds end up unsigned.
        assertEquals(1, storedRound(merged).getInt("signed"));
        assertEquals(0, storedRound(first).getInt("signed"));
        assertEquals(0, storedRound(second).getInt("signed"));
        JSONObject holes = new JSONObject(call("GET", "api/round/" + merged, null, UserSession.sessionId)).getJSONObject("hole");
        // The merged round's "hole" object has two entries: hole 1 from the first round and hole 2
        // from the second.
        assertEquals(2, holes.length());
    }

    @Test
    public void leavingAnEditedRoundSignsItWithItsPrivacy() throws Exception {
        long id = storeRound(true);
        // Signs again with the privacy flags is_private 1 and exclude_from_stats 1, which leaving
        // the screen must keep.
        call("POST", "api/round/" + id + "/sign", "{\"is_private\":1,\"exclude_from_stats\":1}", UserSession.sessionId);
        // As the round list opens a signed round for editing.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), PostTaggingActivity.class).putExtra("round_id", id)
                .putExtra("play_golf_id", -1L).putExtra("user_id", UserSession.getUserId()).putExtra("hole_no", 1).putExtra("is_unsigned", false);
        // Pending edits unsign a synced round on the server (PostTaggingScreen.onSubmitPending).
        call("POST", "api/round/" + id + "/unsign", "{}", UserSession.sessionId);
        PostTaggingActivity a = Robolectric.buildActivity(PostTaggingActivity.class, edit).setup().get();
        waitFor(() -> a.session.getRound() != null);
        // Not in edit mode, so a single back press leaves the screen and starts the upload
        // service.
        press(a.findViewById(R.id.btnBack));
        runUploadService();
        waitFor(a::isFinishing);
        // The sign request may still be on its way when the screen has finished.
        waitFor(() -> storedRound(id).getInt("signed") == 1);
        JSONObject round = storedRound(id);
        assertEquals(1, round.getInt("is_private"));
        assertEquals(1, round.getInt("exclude_from_stats"));
        // After signing, the screen opens the summary of the same round.
        assertEquals(id, next(a, MyGamesDetailsView.class).getIntent().getLongExtra("PassedRoundId", 0));
    }

    @Test
    public void anEmptyCourseArchiveLeadsToTheSearch() throws Exception {
        CourseArchiveActivity a = Robolectric.buildActivity(CourseArchiveActivity.class).setup().get();
        // The archive shows this text when no course has been downloaded.
        waitFor(() -> shows(a, "No downloaded courses"));
        // The press goes to the row that holds the text.
        press((View) find(a, "Search and download").getParent());
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home opens the course search once.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        int searches = 0;
        // Drains every started intent. Intents without a component are skipped, and only
        // SearchActivity starts are counted.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(SearchActivity.class.getName())) searches++;
        // The search must be opened exactly once, not zero times or twice.
        assertEquals(1, searches);
    }

    @Test
    public void myGamesListsTheRoundsAndOpensOne() throws Exception {
        long id = storeRound(true);
        // The my games tab, in a plain host (the home screen's other tabs are not part of this job).
        org.robolectric.android.controller.ActivityController<androidx.fragment.app.FragmentActivity> host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class);
        // The theme is set before setup(), because setup creates the views that the fragment later
        // inflates into.
        host.get().setTheme(R.style.AppTheme);
        androidx.fragment.app.FragmentActivity a = host.setup().get();
        // commitNow attaches the fragment synchronously, so its views exist as soon as the call
        // returns.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, unnamed.MyGamesFragment.newInstance()).commitNow();
        waitFor(() -> shows(a, "Willow Creek Golf Club"));
        // The rounds panel stays closed until this handle is pressed.
        press(a.findViewById(R.id.flipper_handle)); // the rounds panel opens
        press(a.findViewById(R.id.gamesLL).findViewById(R.id.detailRL));
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(MyGamesDetailsView.class.getName(), opened.getComponent().getClassName());
        // The opened summary receives the stored round's id.
        assertEquals(id, opened.getLongExtra("PassedRoundId", 0));
        assertEquals("Alice", opened.getStringExtra("firstName")); // her own round: leaving it goes home
    }
}
