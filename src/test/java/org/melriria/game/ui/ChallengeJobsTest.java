/*
 * These Robolectric tests cover the challenge screens: the tabbed list and its cache, creating,
 * inviting, accepting and joining, the details page, live and Nassau leaderboards, Nassau setup
 * and presses, and a played round reaching its challenge through the upload services. Most tests
 * set up server state directly through call with a user's session, which creates users,
 * challenges, teams and rounds. They then log in through the app, open the screen, and read the
 * results back either from the views or from the server with GET calls. strokePlayChallenge,
 * nassauChallenge and challenge build challenges. playHoles stores one round per play through
 * storeRound, and player finds a user's challenge_user row. Screens are opened in the order the
 * app opens them, so each one receives the intent its caller started.
 */
package org.melriria.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.widget.CheckedTextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.melriria.game.async.GetJoinedChallengesAsync;
import org.melriria.game.data.model.Challenge;
import org.melriria.game.data.model.NearByGolfCourse;
import org.melriria.game.data.model.RoundMaster;
import org.melriria.game.data.model.UpdateShotSave;
import org.melriria.game.data.model.User;
import org.melriria.game.data.service.PlayGolfUploadedService;
import org.melriria.game.data.service.SyncEngineService;
import org.melriria.game.ui.nassau.NassauLandscapeLeaderboardActivity;
import org.melriria.game.ui.nassau.NassauSetupActivity;
import org.melriria.game.views.TaggingLeaderboardView;
import org.junit.runner.RunWith;
import org.melriria.game.JobTest;
import org.melriria.game.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ChallengeAcceptTask;
import unnamed.CourseFetcher;
import unnamed.DatabaseManager;
import unnamed.GetPolygonsTask;
import unnamed.GameType;
import unnamed.InvitedFragment;
import unnamed.NassauConfigs;
import unnamed.PressSide;
import unnamed.ShotListMap;
import unnamed.UserSession;

/** The challenge jobs: the list, creating and joining, details, leaderboards, Nassau. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeJobsTest extends JobTest {
    /**
     * Statuses 1, 0 and 2 place the three challenges in the Active, Pending and Ended tabs. The
     * list opens on Active, which is why the ended one is not visible at first.
     */
    @Test
    public void listShowsActivePendingAndEndedChallengesRefreshedAndFromTheCache() throws Exception {
        signup("alice", "Alice", "Green");
        String alice = session("alice");
        challenge(alice, "Spring Cup", 1);
        challenge(alice, "Autumn Cup", 0);
        challenge(alice, "Winter Cup", 2);
        login("alice");
        Activity screen = openList();
        waitFor(() -> texts(screen).contains("Spring Cup"));
        assertFalse(texts(screen).contains("Winter Cup"));
        tab(screen, "Pending");
        assertTrue(texts(screen).contains("Autumn Cup"));
        tab(screen, "Ended");
        // titles only counts visible rows, so rows kept in the other tabs do not appear and Ended
        // holds exactly one row.
        assertEquals(List.of("Winter Cup"), titles(screen));

        challenge(alice, "Summer Cup", 2);
        // An ended challenge added on the server shows up after the REFRESH local broadcast,
        // without reopening the list.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("org.melriria.action.REFRESH"));
        waitFor(() -> titles(screen).contains("Summer Cup"));
        // the phone turned: the list, made anew, shows each challenge once
        ActivityController<ChallengesActivity> turned = Robolectric.buildActivity(ChallengesActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChallengesActivity.class)).setup();
        // recreate rebuilds the activity as a rotation would. The exact-list check that follows
        // catches any row that shows up twice.
        turned.recreate();
        waitFor(() -> titles(turned.get()).contains("Spring Cup"));
        assertEquals(List.of("Spring Cup"), titles(turned.get()));

        // Once the server is stopped, the Ended tab can only come from the cache. That cache
        // includes the challenge fetched by the refresh.
        server.stop();
        Activity offline = openList();
        tab(offline, "Ended");
        waitFor(() -> titles(offline).containsAll(List.of("Winter Cup", "Summer Cup")));
    }

    @Test
    public void createWithCalendarDatesInviteAUserAcceptAndJoin() throws Exception {
        signup("alice", "Alice", "Green");
        // signup returns the new user's id, which is used below to invite users and find their
        // rows.
        long bob = signup("bob", "Bob", "Bunker");
        long carol = signup("carol", "Carol", "Tee");
        login("alice");
        CreateChallengeActivity create = Robolectric.buildActivity(CreateChallengeActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.etxt_create_challenge_name)).setText("Club Cup");
        // The start date takes the first day the calendar offers and the end date the last, so the
        // start comes before the end.
        pickDay(create, R.id.txt_create_challenge_start, true);
        pickDay(create, R.id.txt_create_challenge_end, false);
        press(create.findViewById(R.id.btn_create_challenge));
        Intent[] opened = new Intent[1];
        // A one-slot array holds the intent, because the lambda cannot assign a local. The loop
        // waits until the create screen opens the new challenge.
        waitFor(() -> (opened[0] = shadowOf(create).getNextStartedActivity()) != null);
        // The creator has only this one challenge, so index 0 is the new one.
        JSONObject stored = new JSONObject(call("GET", "api/challenge", null, UserSession.sessionId)).getJSONArray("challenge").getJSONObject(0);
        assertEquals("Club Cup", stored.getString("display_name"));
        // The timestamps are compared as strings. This orders them correctly only while both use
        // the same fixed-width form that puts the date first.
        assertTrue(stored.getString("start_utc_timestamp").compareTo(stored.getString("end_utc_timestamp")) < 0);
        long id = stored.getLong("id");

        ActivityController<ChallengeActivity> page = Robolectric.buildActivity(ChallengeActivity.class, opened[0]).setup();
        ChallengeActivity challenge = page.get();
        // Only the creator has joined so far, so the participant count is 1.
        assertEquals("1", ((TextView) challenge.findViewById(R.id.txt_challenge_participants)).getText().toString());
        Button invite = challenge.findViewById(R.id.btnTBInvite);
        assertEquals("Invite", invite.getText().toString());
        press(invite);
        page.pause(); // covered by the invite screen, as on a phone: its Leaderboard tab's board stops
        // The invite screen's answer lists the chosen user ids. The request intent is taken from
        // the started activity.
        shadowOf(challenge).receiveResult(shadowOf(challenge).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("user_ids", new long[]{bob}));
        waitFor(() -> player(id, bob) != null);
        // Status 0 is an invited user who has not accepted yet.
        assertEquals(0, player(id, bob).getInt("status"));

        login("bob");
        List<String> failed = new ArrayList<>();
        // The task gets the challenge parsed from the invited user's own view of it. onAccept is
        // left empty, and only failure messages are recorded.
        ChallengeAcceptTask accept = new ChallengeAcceptTask(challenge, Challenge.parseAll(new JSONObject(call("GET", "api/challenge/" + id, null, UserSession.sessionId))).get(id), null, new InvitedFragment.InviteCallback() {
            public void onAccept(Challenge c, NearByGolfCourse course) {
            }

            public void onFailure(String message) {
                failed.add(message);
            }
        });
        background(() -> { accept.run(); return null; });
        // After the first accept, the row's status moves to 1.
        assertEquals(1, player(id, bob).getInt("status"));
        background(() -> { accept.run(); return null; });
        // The second run must fail exactly once, with the already-accepted message, and leave the
        // row as it is.
        assertEquals(List.of("Challenge already accepted"), failed);

        login("carol");
        // Fetches the joined challenges for the third user first, so the page knows this user is
        // not in the challenge and offers Join.
        background(() -> new GetJoinedChallengesAsync("test").doInBackground(new Object[0]));
        ChallengeActivity joining = Robolectric.buildActivity(ChallengeActivity.class, ChallengeActivity.newIntent(RuntimeEnvironment.getApplication(),
                accept.challenge, null)).setup().get();
        Button join = joining.findViewById(R.id.btnTBInvite);
        assertEquals("Join", join.getText().toString());
        press(join);
        settle(10000); // the join waits on the tasks' thread while the page's Leaderboard tab polls its board (five tries, 5 s apart)
        // Waits until the server holds the row and the static list reports that the user takes
        // part, since both are updated asynchronously.
        waitFor(() -> player(id, carol) != null && ChallengesActivity.isParticipating(id));
        assertEquals(1, player(id, carol).getInt("status"));
        // Once the user has joined, the same button turns into Invite.
        assertEquals("Invite", join.getText().toString());
    }

    /**
     * A non-member joins and then leaves through the details page, after which the creator renames
     * and ends the challenge from the same page.
     */
    @Test
    public void detailsJoinAndLeaveThenTheCreatorRenamesAndEndsIt() throws Exception {
        signup("alice", "Alice", "Green");
        long bob = signup("bob", "Bob", "Bunker");
        long id = challenge(session("alice"), "Club Cup", 1);

        login("bob");
        ChallengeDetailsActivity details = openDetails(id);
        Button joinLeave = details.findViewById(R.id.btn_challenge_details_join_leave);
        press(joinLeave);
        // The button's label changes to the leave text once the join has been answered.
        waitFor(() -> details.getString(R.string.challenges_leave_challenge).contentEquals(joinLeave.getText()));
        assertEquals(1, player(id, bob).getInt("status"));
        press(joinLeave);
        // Leaving needs a confirmation in a dialog, and its leave button is pressed.
        press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_leave));
        waitFor(() -> details.getString(R.string.challenges_join_challenge).contentEquals(joinLeave.getText()));
        // Leaving deletes the user's row instead of changing its status.
        assertEquals(null, player(id, bob));

        login("alice");
        ChallengeDetailsActivity own = openDetails(id);
        press(own.findViewById(R.id.btn_challenge_edit));
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.etxt_challenge_edit_title)).setText("Club Cup II");
        // The new title from the edit dialog is sent, and the page shows it once the server has
        // answered.
        press(edit.findViewById(R.id.btn_challenge_dialog_edit));
        waitFor(() -> texts(own).contains("Club Cup II"));
        press(own.findViewById(R.id.btn_challenge_end));
        press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_end));
        // Ending the challenge disables the join/leave button.
        waitFor(() -> !own.findViewById(R.id.btn_challenge_details_join_leave).isEnabled());
        JSONObject stored = new JSONObject(call("GET", "api/challenge/" + id, null, UserSession.sessionId)).getJSONObject("challenge").getJSONObject(String.valueOf(id));
        assertEquals("Club Cup II", stored.getString("display_name"));
        // Status 2 means ended, the same meaning the challenge helper uses.
        assertEquals(2, stored.getInt("status"));
        own.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(own).getResultCode());
        // Going back hands the changed challenge to the caller with RESULT_OK, and its status is
        // already 2.
        assertEquals(2, ((Challenge) shadowOf(own).getResultIntent().getParcelableExtra("extra_challenge")).status);
    }

    /** A stroke play challenge of the session's user, with the other user invited and a round of the first one's added. */
    private long strokePlayChallenge(String a, long bob) throws Exception {
        // A running individual stroke play challenge, ranked by each player's best round on net
        // under/over.
        long id = new JSONObject(call("POST", "api/challenge", new JSONObject().put("display_name", "Stroke Play Challenge").put("challenge_type", "individual")
                .put("start_utc_timestamp", "2020-01-01 00:00:00").put("end_utc_timestamp", "2099-01-01 00:00:00")
                .put("attribute_value", new JSONObject("{game_type:stroke_play,ranking_round_aggregation:best,ranking_ordered_statistics:[net_under_over]}")).toString(), a)).getLong("id");
        // Adds the second user as a challenge user.
        call("POST", "api/challenge/" + id + "/user", "{\"user_id\":[" + bob + "]}", a);
        // storeRound(1, 2, a) gives the creator a round on hole 1 that the boards show as a 4. The
        // plays in the Nassau tests map the same way, with 2 giving 4 and 3 giving 5.
        call("POST", "api/challenge/" + id + "/round", "{\"round_id\":[" + storeRound(1, 2, a) + "]}", a);
        return id;
    }

    @Test
    public void liveLeaderboardShowsEachPlayersHoleScoresAndARoundAddedWhileItIsOpen() throws Exception {
        long bob = signup("bob", "Bob", "Bunker");
        signup("alice", "Alice", "Green");
        String a = session("alice"), b = session("bob");
        long id = strokePlayChallenge(a, bob);
        login("alice");
        Challenge challenge = Challenge.parseAll(new JSONObject(call("GET", "api/challenge/" + id, null, a))).get(id);
        // The parsed challenge must count as live before its live board is opened.
        assertTrue(challenge.isLiveChallenge());
        LiveLeaderboardActivity board = Robolectric.buildActivity(LiveLeaderboardActivity.class, LiveLeaderboardActivity.newIntent(RuntimeEnvironment.getApplication(),
                challenge.id, challenge.user_id, GameType.fromValue(challenge.attribute_value.game_type))).setup().get();
        // Both players, hole 1 and the creator's 4 are shown. The 5 comes only from the second
        // player's round, added below.
        waitFor(() -> texts(board).containsAll(List.of("Alice", "Bob", "1", "4")));
        assertFalse(texts(board).contains("5"));

        call("POST", "api/challenge/" + id + "/round", "{\"round_id\":[" + storeRound(1, 3, b) + "]}", b);
        // The second player's round on hole 1 (3 gives 5) appears on the open board without
        // reopening it.
        waitFor(() -> texts(board).contains("5"));
        // The board is left through back, as a user would leave it.
        board.onBackPressed();
    }

    @Test
    public void theInvitationsLeaderboardWithNoGameTypeListsTheChallengesPlayers() throws Exception {
        long bob = signup("bob", "Bob", "Bunker");
        signup("alice", "Alice", "Green");
        String a = session("alice");
        long id = strokePlayChallenge(a, bob);
        login("bob");
        // Home's redirect 7, as the invitation opens it, names the challenge but no game type.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, MainActivity.createRedirectIntent(RuntimeEnvironment.getApplication(), 7).putExtra("challenge_id", id)).setup().get();
        // Home forwards the invitation to LiveLeaderboardActivity. That screen is built from the
        // intent Home started, with no game type in it.
        LiveLeaderboardActivity board = Robolectric.buildActivity(LiveLeaderboardActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Even without a game type, the board lists both players and hole 1.
        waitFor(() -> texts(board).containsAll(List.of("Alice", "Bob", "1")));
        board.onBackPressed();
    }

    @Test
    public void aChallengesLeaderboardTabListsItsPlayers() throws Exception {
        long bob = signup("bob", "Bob", "Bunker");
        signup("alice", "Alice", "Green");
        String a = session("alice");
        long id = challenge(a, "Club Cup", 1);
        call("POST", "api/challenge/" + id + "/user", "{\"user_id\":[" + bob + "]}", a);
        login("alice");
        Challenge challenge = Challenge.parseAll(new JSONObject(call("GET", "api/challenge/" + id, null, a))).get(id);
        // The page is opened as the list opens it. Its Leaderboard tab loads the players.
        ActivityController<ChallengeActivity> page = Robolectric.buildActivity(ChallengeActivity.class, ChallengeActivity.newIntent(RuntimeEnvironment.getApplication(), challenge, null)).setup();
        waitFor(() -> texts(page.get()).containsAll(List.of("Alice", "Bob")));
        // Pausing the page stops its Leaderboard tab's board, as happens when it is covered in the
        // invite test.
        page.pause();
    }

    @Test
    public void nassauBetsAreSetUpAndAPressIsCalled() throws Exception {
        // Opens the Nassau setup screen with the argument 2.
        NassauSetupActivity setup = Robolectric.buildActivity(NassauSetupActivity.class, NassauSetupActivity.newIntent(RuntimeEnvironment.getApplication(), 2)).setup().get();
        press(setup.findViewById(R.id.rel_scoring_stroke_play));
        EditText front = setup.findViewById(R.id.et_points_front_9);
        front.setText("0");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        press(setup.findViewById(R.id.btn_select_scoring));
        // A front-nine bet of 0 is refused, so pressing select leaves the setup screen open.
        assertFalse(setup.isFinishing());
        front.setText("2.5");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        press(setup.findViewById(R.id.btn_select_scoring));
        NassauConfigs bets = shadowOf(setup).getResultIntent().getParcelableExtra("extra_nassau_configs");
        assertEquals(NassauConfigs.Mode.STROKE, bets.mode);
        assertEquals(2.5f, bets.front, 0);
        // The back nine and overall bets are not typed. The overall value of 1 is the one the
        // screen gives unless changed.
        assertEquals(1f, bets.overall, 0);

        signup("alice", "Alice", "Green");
        // A plain active challenge. Only its id is needed for the press request.
        long id = challenge(session("alice"), "Nassau Play Challenge", 1);
        login("alice");
        // A bare activity serves as the host for the board view, since no round screen is needed.
        Activity round = Robolectric.buildActivity(Activity.class).setup().get();
        TaggingLeaderboardView board = new TaggingLeaderboardView(round);
        assertEquals(View.GONE, board.pressButton.getVisibility()); // until the board's adapter reports a press that may be called
        // The press dialog posts to the challenge id held in this field.
        board.challengeId = id;
        // Only the front and overall sides are offered, so the back row must stay hidden.
        board.showPressDialog(List.of(PressSide.FRONT, PressSide.OVERALL));
        Dialog press = ShadowDialog.getLatestDialog();
        // The press button stays disabled until a side has been chosen.
        assertFalse(press.findViewById(R.id.btn_press).isEnabled());
        assertEquals(View.GONE, press.findViewById(R.id.rel_press_back).getVisibility());
        press(press.findViewById(R.id.rel_press_front));
        press(press.findViewById(R.id.btn_press));
        // The press reaches the server asynchronously, so the test waits until the challenge has a
        // challenge_press entry.
        waitFor(() -> new JSONObject(call("GET", "api/challenge/" + id, null, UserSession.sessionId)).has("challenge_press"));
        JSONObject presses = new JSONObject(call("GET", "api/challenge/" + id, null, UserSession.sessionId)).getJSONObject("challenge_press");
        assertEquals(1, presses.length());
        // Exactly one press, with only the side that was chosen.
        assertEquals("[\"front\"]", presses.getJSONObject(presses.keys().next()).get("options").toString());
    }

    @Test
    public void theRoundBoardsInvitedStripShowsAgainWhenInvitedPlayersReturn() throws Exception {
        Activity round = Robolectric.buildActivity(Activity.class).setup().get();
        TaggingLeaderboardView board = new TaggingLeaderboardView(round);
        User alice = new User(), bob = new User(), carol = new User();
        alice.id = 1;
        bob.id = 2;
        carol.id = 3;
        // Bob is invited, accepts, and then Carol is invited
        board.onUsersUpdated(new User[]{alice}, new User[]{bob});
        board.onUsersUpdated(new User[]{alice, bob}, new User[0]);
        // With no one pending, the invited strip collapses to height 0.
        assertEquals(0, board.pendingRoot.getLayoutParams().height);
        board.onUsersUpdated(new User[]{alice, bob}, new User[]{carol});
        // A newly invited player makes the strip open again to its first stored size.
        assertEquals(board.sizes[0], board.pendingRoot.getLayoutParams().height);
    }

    @Test
    public void aRoundPlayedForAChallengeIsAddedToItByTheUploadAndShowsOnItsLeaderboard() throws Exception {
        signup("alice", "Alice", "Green");
        // The same stroke play setup as strokePlayChallenge, but with no invited player and no
        // round.
        long id = new JSONObject(call("POST", "api/challenge", new JSONObject().put("display_name", "Stroke Play Challenge").put("challenge_type", "individual")
                .put("start_utc_timestamp", "2020-01-01 00:00:00").put("end_utc_timestamp", "2099-01-01 00:00:00")
                .put("attribute_value", new JSONObject("{game_type:stroke_play,ranking_round_aggregation:best,ranking_ordered_statistics:[net_under_over]}")).toString(), session("alice"))).getLong("id");
        login("alice");
        // the round set up as the play screen does (GetPolygonsTask), joined to the challenge as an accepted invite joins it
        DatabaseManager round = DatabaseManager.getInstance();
        // CourseFetcher runs off the main thread through background, and its course feeds the
        // polygon task.
        NearByGolfCourse course = background(() -> new CourseFetcher(11).call());
        // Map.of gives an immutable map, so the course and its scorecard are copied into a HashMap
        // before being passed to the task.
        background(() -> new GetPolygonsTask(new HashMap<>(Map.of("course", course, "scorecard", course.scorecard)), "test", null).fetchAndSavePolygons());
        RoundMaster master = round.getRoundMaster();
        // Linking the round master to the challenge and saving it is what asks the upload to add
        // the round to the challenge.
        master.setChallengeId(id);
        round.saveRoundMaster(master);
        // Three shots on hole 1 with uuids 1 to 3. The board below shows them as a score of 3.
        round.addNewShotIntoDb(shot(1, 44.05, -123.02, 1), false, null, null, false);
        round.addNewShotIntoDb(shot(2, 44.0525, -123.0204, 19), false, null, null, false);
        round.addNewShotIntoDb(shot(3, 44.0532, -123.0205, 25), false, null, null, false);

        // The job scheduler must hold pending job id 0 here, or sync would be null. The test
        // expects the shot saves above to have scheduled it.
        JobInfo sync = ((JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(0);
        // Starts the sync job directly, with parameters carrying the pending job's id and extras.
        Robolectric.setupService(SyncEngineService.class).onStartJob(new JobParameters(null, null, sync.getId(), sync.getExtras(), null, null, 0, false, false, false, null, null, null));
        // Takes each started service in turn and runs its onHandleIntent off the main thread.
        // Services started along the way are also picked up, until none are left.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Intent intent = i;
            PlayGolfUploadedService upload = Robolectric.buildService(PlayGolfUploadedService.class, intent).create().get();
            background(() -> { upload.onHandleIntent(intent); return null; });
        }
        // The upload marks the round master once the round has been added to the challenge.
        assertTrue(round.getRoundMaster().isRoundAddedToChallenge());

        LiveLeaderboardActivity board = Robolectric.buildActivity(LiveLeaderboardActivity.class, LiveLeaderboardActivity.newIntent(RuntimeEnvironment.getApplication(),
                id, UserSession.getUserId(), GameType.STROKE)).setup().get();
        // The creator's row shows hole 1 and the three shots as 3.
        waitFor(() -> texts(board).containsAll(List.of("Alice", "1", "3")));
        board.onBackPressed();
    }

    @Test
    public void aPressCalledShowsOnTheNassauBoardAndOnTheLandscapeBoardItOpens() throws Exception {
        long alice = signup("alice", "Alice", "Green"), bob = signup("bob", "Bob", "Bunker");
        String a = session("alice"), b = session("bob");
        long id = nassauChallenge(alice, bob, a);
        // hole 1: Alice 4, Bob 5; Bob (one down) presses the front nine before hole 2, which he wins 3 to 4
        playHoles(id, a, b, new long[][]{{1, 2, 0}, {1, 3, 1}});
        // The second player's press on the front nine is recorded between the hole 1 and hole 2
        // rounds.
        call("POST", "api/challenge/" + id + "/press", "{\"options\":[\"front\"]}", b);
        // Hole 2: the creator scores 4 from 2 and the second player 3 from 1, so he wins the hole.
        playHoles(id, a, b, new long[][]{{2, 2, 0}, {2, 1, 1}});

        login("bob");
        LiveLeaderboardActivity board = Robolectric.buildActivity(LiveLeaderboardActivity.class, LiveLeaderboardActivity.newIntent(RuntimeEnvironment.getApplication(),
                id, alice, GameType.NASSAU)).setup().get();
        String up = board.getString(R.string.live_leaderboard_up, 1);
        // The board has to show both a 1-up label and a 1-down label.
        waitFor(() -> texts(board).containsAll(List.of("Alice", "Bob", up, board.getString(R.string.live_leaderboard_dn, 1))));
        // Pressing the up label, then going back, leads to the landscape board that the tap
        // opened.
        press(find(board, up));
        board.onBackPressed();
        NassauLandscapeLeaderboardActivity land = Robolectric.buildActivity(NassauLandscapeLeaderboardActivity.class, shadowOf(board).getNextStartedActivity()).setup().get();
        settle(100);
        List<String> pressed = new ArrayList<>();
        // Each visible front-nine press header is traced two parents up to its row, where that
        // row's hole title is read.
        for (View v : views(land)) if (v.getId() == R.id.tv_leaderboard_press_header_9 && v.isShown())
            pressed.add(((TextView) ((ViewGroup) v.getParent().getParent()).findViewById(R.id.txt_leaderboard_hole_title)).getText().toString());
        // The press shows only on hole 2, the hole where it was called.
        assertEquals(List.of("2"), pressed);
    }

    @Test
    public void theNassauTotalRowShowsThePointsOfTheTeamThatWonTheFrontNine() throws Exception {
        long alice = signup("alice", "Alice", "Green"), bob = signup("bob", "Bob", "Bunker");
        String a = session("alice"), b = session("bob");
        long id = nassauChallenge(alice, bob, a);
        // hole 1: Alice 4, Bob 3; hole 9 halved at 4: the front nine is over, Bob's team wins its bet of 1
        playHoles(id, a, b, new long[][]{{1, 2, 0}, {1, 1, 1}, {9, 2, 0}, {9, 2, 1}});

        login("alice");
        LiveLeaderboardActivity board = Robolectric.buildActivity(LiveLeaderboardActivity.class, LiveLeaderboardActivity.newIntent(RuntimeEnvironment.getApplication(),
                id, alice, GameType.NASSAU)).setup().get();
        // Waits for the Total row and a +1 to appear. The front-nine bet of 1 is settled once hole
        // 9 has been played.
        waitFor(() -> texts(board).containsAll(List.of("Alice", "Bob", "Total", "+1")));
        // Alice's team is one point down, Bob's one up
        assertEquals("-1", ((TextView) board.findViewById(R.id.txt_leaderboard_total_player_one)).getText().toString());
        assertEquals("+1", ((TextView) board.findViewById(R.id.txt_leaderboard_total_player_two)).getText().toString());
        board.onBackPressed();
    }

    /** Alice's Nassau challenge (bets 1 front, 1 back, 2 overall): her Red team against Bob's Blue team. */
    private long nassauChallenge(long alice, long bob, String a) throws Exception {
        // A team match with bets of 1 on the front, 1 on the back and 2 overall.
        long id = new JSONObject(call("POST", "api/challenge", new JSONObject().put("display_name", "Nassau Play Challenge").put("challenge_type", "team")
                .put("start_utc_timestamp", "2020-01-01 00:00:00").put("end_utc_timestamp", "2099-01-01 00:00:00")
                .put("attribute_value", new JSONObject("{game_type:nassau_match,nassau_initial_bets:{front:1,back:1,overall:2}}")).toString(), a)).getLong("id");
        // Creates the Red and Blue teams, which are then linked to the challenge.
        long red = new JSONObject(call("POST", "api/team", "{\"team_id\":\"Red\"}", a)).getLong("id"), blue = new JSONObject(call("POST", "api/team", "{\"team_id\":\"Blue\"}", a)).getLong("id");
        call("POST", "api/challenge/" + id + "/team", "{\"team_id\":[" + red + "," + blue + "]}", a);
        // The second player has to be a challenge user before the invite can place him on a team.
        call("POST", "api/challenge/" + id + "/user", "{\"user_id\":[" + bob + "]}", a);
        // The invite assigns the creator to Red and the second player to Blue.
        call("POST", "api/challenge/" + id + "/invite", new JSONObject().put("user", new JSONArray().put(new JSONObject().put("team_id", red).put("user_id", alice))
                .put(new JSONObject().put("team_id", blue).put("user_id", bob))).toString(), a);
        return id;
    }

    /** Each play (hole, putts, 0 for Alice or 1 for Bob) as a round its player adds to the challenge. */
    private void playHoles(long id, String a, String b, long[][] plays) throws Exception {
        // play[2] picks the player's session, and that session both stores the round and adds it.
        // So {1, 2, 0} is the creator's 4 on hole 1.
        for (long[] play : plays) call("POST", "api/challenge/" + id + "/round", "{\"round_id\":[" + storeRound((int) play[0], (int) play[1], play[2] == 0 ? a : b) + "]}", play[2] == 0 ? a : b);
    }

    /** A shot tapped on Willow Creek's first hole: a club (subtype) at a place. */
    private static UpdateShotSave shot(long uuid, double lat, double lng, long subtype) {
        UpdateShotSave s = new UpdateShotSave();
        s.uuid = String.valueOf(uuid);
        // The identifier is "m", then the uuid, then "1", so each shot's identifier is unique.
        s.uniqueIdentifier = "m" + uuid + "1";
        s.hole_no = 1;
        // Packs hole 1 with local index 0, the round's first hole.
        s.localHoleIndex = ShotListMap.packPair(1, 0);
        s.latitude = String.valueOf(lat);
        s.longitude = String.valueOf(lng);
        s.user_equipment_id = -1;
        s.equipment_subtype_id = subtype;
        s.tag_label = "";
        // The minute is "0" followed by the uuid, so uuids 1 to 3 give minutes 01 to 03 in shot
        // order. The uuid must be a single digit.
        s.shot_utc_timestamp = "2026-05-01 10:0" + uuid + ":00";
        // The sequence number and the ordering rank both follow the uuid, so the shots stay in the
        // order they were given.
        s.shot_round_sequence_number = s.shot_ordering_rank = uuid;
        return s;
    }

    /** The challenge screen as the list opens it, then its details ("more"), after the list has stored which challenges are the user's. */
    private ChallengeDetailsActivity openDetails(long id) throws Exception {
        // The joined challenges are fetched first, so the page and its details know whether the
        // current user is in the challenge.
        background(() -> new GetJoinedChallengesAsync("test").doInBackground(new Object[0]));
        Challenge challenge = Challenge.parseAll(new JSONObject(call("GET", "api/challenge/" + id, null, UserSession.sessionId))).get(id);
        ActivityController<ChallengeActivity> page = Robolectric.buildActivity(ChallengeActivity.class, ChallengeActivity.newIntent(RuntimeEnvironment.getApplication(), challenge, null)).setup();
        ChallengeActivity screen = page.get();
        // The "more" item starts the details screen, and it is built from the intent that was
        // started.
        press(screen.findViewById(R.id.text_list_item_more));
        // The challenge page is paused before the details screen is built, as it would be once
        // covered.
        page.pause();
        return Robolectric.buildActivity(ChallengeDetailsActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    /** Clicks the date text, picks a day on the calendar the app opens (the first day it offers or the last) and hands the result back. */
    private void pickDay(Activity screen, int dateText, boolean first) throws Exception {
        press(screen.findViewById(dateText));
        Intent request = shadowOf(screen).getNextStartedActivity();
        // Builds the calendar from the date screen's own request, so the picked date comes back in
        // the form the screen expects.
        Activity calendar = Robolectric.buildActivity(CalenderChallengeActivity.class, request).setup().get();
        View day = null;
        // A candidate is a shown, enabled day cell that fits between 0 and 1080 horizontally,
        // using at(v)[0] as its left edge. With first set, the first candidate is kept. Otherwise
        // each later one overwrites it, so the last one is kept.
        for (View v : views(calendar)) if (v instanceof CheckedTextView && v.isShown() && at(v)[0] >= 0 && at(v)[0] + v.getWidth() <= 1080 && v.isEnabled() && (day == null || !first)) day = v;
        press(day);
        // Passes the calendar's result code and intent back against the original request.
        shadowOf(screen).receiveResult(request, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
    }

    /** The user's challenge_user row as the server holds it. */
    private JSONObject player(long challenge, long user) throws Exception {
        // challenge_user rows are keyed by row id, so they are scanned for the user's id. null
        // means the user has no row.
        JSONObject rows = new JSONObject(call("GET", "api/challenge/" + challenge, null, UserSession.sessionId)).getJSONObject("challenge_user");
        for (java.util.Iterator<String> it = rows.keys(); it.hasNext(); ) {
            JSONObject row = rows.getJSONObject(it.next());
            if (row.getLong("user_id") == user) return row;
        }
        return null;
    }

    private Activity openList() {
        return Robolectric.buildActivity(ChallengesActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChallengesActivity.class)).setup().get();
    }

    private void tab(Activity screen, String name) throws Exception {
        // The tab label is probably not clickable itself, so its parent is pressed, and the list
        // is given 100 ms to switch.
        press((View) find(screen, name).getParent());
        settle(100);
    }

    private static List<String> titles(Activity screen) {
        List<String> out = new ArrayList<>();
        // Only visible title views are counted, so rows in hidden tabs are left out.
        for (View v : views(screen)) if (v.getId() == R.id.text_list_item_title && v.isShown()) out.add(((TextView) v).getText().toString());
        return out;
    }

    /** A challenge of the user's own with the given status (0 pending, 1 active, 2 ended), running into 2099. */
    private long challenge(String session, String name, int status) throws Exception {
        // The status goes straight into the body, so the server stores whichever of 0, 1 or 2 is
        // passed.
        String body = new JSONObject().put("display_name", name).put("status", status).put("start_utc_timestamp", "2020-01-01 00:00:00")
                .put("end_utc_timestamp", "2099-01-01 00:00:00")
                .put("attribute_value", new JSONObject("{ranking_round_aggregation:best,ranking_ordered_statistics:[net_under_over],presentation_data:'" + name + "'}")).toString();
        return new JSONObject(call("POST", "api/challenge", body, session)).getLong("id");
    }
}
