package org.melriria.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melriria.game.JobTest;
import org.melriria.game.R;
import org.melriria.game.data.model.Challenge;
import org.melriria.game.data.model.NearByGolfCourse;
import org.melriria.game.data.model.TeesAttribute;
import org.melriria.game.data.service.GetNearByGolfCourses;
import org.melriria.game.ui.nassau.NassauSetupActivity;
import org.melriria.game.ui.nassau.NassauSpinnerActivity;
import org.melriria.game.views.TeamPickerView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import devices.DeviceStandIns;
import unnamed.ConnectionManager;
import unnamed.CourseFetcher;
import unnamed.DatabaseManager;
import unnamed.GameType;
import unnamed.GetPolygonsTask;
import unnamed.RoundMasterResult;
import unnamed.UserEquipmentFetcher;
import unnamed.UserSession;

/** Round set-up with others: players invited, stroke, match or Nassau play, teams picked, and the round started. */
@RunWith(RobolectricTestRunner.class)
public class PlaySetUpJobsTest extends JobTest {
    long bob, carol;

    @Before
    public void logIn() throws Exception {
        // A phone with Bluetooth (round setup hands its device choice to the medallion connection).
        DeviceStandIns.adapter();
        bob = signup("bob", "Bob", "Bunker");
        carol = signup("carol", "Carol", "Chip");
        long dan = signup("dan", "Dan", "Driver");
        signup("alice", "Alice", "Able");
        String alice = session("alice");
        for (long friend : new long[]{bob, carol, dan}) call("POST", "api/following", "{\"user_id\":" + friend + "}", alice);
        login("alice");
    }

    /** Round setup as the play tab's start opens it: the course's round stored, its scorecard and the bag, the first tee. */
    RoundSetUpActivity setUp(long courseId) throws Exception {
        return setUp(courseId, null);
    }

    /** The same for a player who accepted an invitation: the setup opens on its invitation page. */
    RoundSetUpActivity setUp(long courseId, Challenge invitation) throws Exception {
        Object[] got = background(() -> {
            NearByGolfCourse course = new CourseFetcher(courseId).call();
            HashMap<String, Object> p = new HashMap<>();
            p.put("course", course);
            p.put("scorecard", course.scorecard);
            return new Object[]{course, new GetPolygonsTask(p, "test", null).fetchAndSavePolygons(), new UserEquipmentFetcher(UserSession.getUserId()).call()};
        });
        NearByGolfCourse course = (NearByGolfCourse) got[0];
        Intent intent = RoundSetUpActivity.createIntent(RuntimeEnvironment.getApplication())
                .putExtra("club_data", (Parcelable) got[2]).putExtra("course_id", course.id).putExtra("hole_no", 1)
                .putExtra("round_id", ((RoundMasterResult) got[1]).getRoundMaster().getPlayGolfRoundId()).putExtra("user_id", UserSession.getUserId())
                .putExtra("course", (Parcelable) course).putExtra("tee_box", 1)
                .putExtra("scorecard", (Parcelable) course.scorecard.getScorecardTeesAttribute().get(0))
                .putExtra("med_state", ConnectionManager.ConnectionMode.NONE);
        if (invitation != null) intent.putExtra("challenge", (Parcelable) invitation);
        RoundSetUpActivity a = Robolectric.buildActivity(RoundSetUpActivity.class, intent).setup().get();
        waitFor(() -> PlayJobsTest.shows(a, course.name));
        return a;
    }

    /** Opens the invite screen from the setup's invite row; the pick comes back to the setup. */
    FindInviteActivity openInvite(RoundSetUpActivity a) {
        press(a.findViewById(R.id.rel_round_setup_invite_player));
        return PlayJobsTest.next(a, FindInviteActivity.class);
    }

    /** Clicks the row that holds the view, as a finger on it does. */
    static void tap(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        press(v);
    }

    void returnTo(RoundSetUpActivity a, Activity from) {
        assertTrue(from.isFinishing());
        shadowOf(a).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Invites a followed player: their row on the invite screen. */
    void invite(RoundSetUpActivity a, String name) throws Exception {
        FindInviteActivity invite = openInvite(a);
        waitFor(() -> texts(invite).contains(name));
        tap(find(invite, name));
        returnTo(a, invite);
    }

    /** Invites a phone contact at the address picked from the contact's invite options. */
    void inviteContact(RoundSetUpActivity a, String name, String address) throws Exception {
        Robolectric.buildContentProvider(SocialJobsTest.PhoneContacts.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        FindInviteActivity invite = openInvite(a);
        press(invite.findViewById(R.id.rl_invite_contacts_onclick));
        waitFor(() -> texts(invite).contains(name));
        press(((View) find(invite, name).getParent().getParent()).findViewById(R.id.btnInvite));
        List<View> options = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), options);
        press(options.stream().filter(v -> v instanceof TextView && address.contentEquals(((TextView) v).getText())).findFirst().get());
        returnTo(a, invite);
    }

    /** Picks a game type from the list the scoring row opens (the types it offered come back); Nassau goes through its bets screen (scored by strokes, front nine for 2). */
    List<String> pick(RoundSetUpActivity a, String type) throws Exception {
        press(a.findViewById(R.id.txt_round_setup_scoring));
        NassauSpinnerActivity types = PlayJobsTest.next(a, NassauSpinnerActivity.class);
        List<String> offered = texts(types);
        tap(find(types, type));
        if (type.equals("Nassau")) {
            NassauSetupActivity bets = PlayJobsTest.next(types, NassauSetupActivity.class);
            press(bets.findViewById(R.id.rel_scoring_stroke_play));
            ((EditText) bets.findViewById(R.id.et_points_front_9)).setText("2");
            settle(700);
            press(bets.findViewById(R.id.btn_select_scoring));
            shadowOf(types).receiveResult(bets.getIntent(), shadowOf(bets).getResultCode(), shadowOf(bets).getResultIntent());
        }
        returnTo(a, types);
        return offered;
    }

    /** Picks an entry from a list that a row of the play tab opens. */
    static void pickOnTab(MainActivity home, int row, String entry) {
        press(home.findViewById(row));
        SpinnerActivity list = PlayJobsTest.next(home, SpinnerActivity.class);
        tap(find(list, entry));
        shadowOf(home).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** Swipes a player's row left and confirms the delete, as a finger does. */
    static void swipeDelete(View row) throws Exception {
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 600}, {MotionEvent.ACTION_MOVE, 450}, {MotionEvent.ACTION_MOVE, 300}}) {
            row.onTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], 20, 0));
        }
        press(ShadowDialog.getLatestDialog().findViewById(R.id.btnAddClub));
    }

    static List<Integer> teamsPicked(RoundSetUpActivity a) {
        List<Integer> out = new ArrayList<>();
        for (View row : a.playerViews) out.add(((TeamPickerView) row.findViewById(R.id.tpv_player)).getTeam());
        return out;
    }

    /** Starts the round; the challenge, its teams and invitations go to the server first. */
    Intent start(RoundSetUpActivity a) throws Exception {
        press(a.findViewById(R.id.btn_start_round));
        return started(a);
    }

    /** The round screen the setup opened. */
    static Intent started(RoundSetUpActivity a) throws Exception {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(TaggingActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    static String label(RoundSetUpActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The challenge the round was set up with, as the server holds it for its creator. */
    JSONObject challenge() throws Exception {
        long id = DatabaseManager.getInstance().getRoundMaster().getChallengeId();
        return new JSONObject(call("GET", "api/challenge/" + id, null, UserSession.sessionId));
    }

    /** Each team's players (user id and whether they joined), in the challenge's team order. */
    static List<String> teams(JSONObject challenge) throws Exception {
        List<String> out = new ArrayList<>();
        JSONArray ids = row(challenge).getJSONArray("team_id");
        for (int i = 0; i < ids.length(); i++) {
            JSONArray members = challenge.getJSONObject("team").getJSONObject(ids.getString(i)).getJSONArray("team_user");
            StringBuilder team = new StringBuilder();
            for (int m = 0; m < members.length(); m++) team.append(members.getJSONObject(m).getLong("user_id")).append(members.getJSONObject(m).getInt("status") == 1 ? "+ " : " ");
            out.add(team.toString().trim());
        }
        return out;
    }

    /** The challenge's players (user id, and + for one who joined), as it holds them. */
    static List<String> players(JSONObject challenge) throws Exception {
        List<String> out = new ArrayList<>();
        JSONObject players = challenge.getJSONObject("challenge_user");
        for (Iterator<String> k = players.keys(); k.hasNext(); ) {
            JSONObject p = players.getJSONObject(k.next());
            out.add(p.getLong("user_id") + (p.getInt("status") == 1 ? "+" : ""));
        }
        return out;
    }

    /** The challenge itself in the server's answer. */
    static JSONObject row(JSONObject challenge) throws Exception {
        JSONObject c = challenge.getJSONObject("challenge");
        return c.getJSONObject(c.keys().next());
    }

    static JSONObject attributes(JSONObject challenge) throws Exception {
        return row(challenge).getJSONObject("attribute_value");
    }

    @Test
    public void nassauRoundWithAnInvitedFriendStartsWithTheTeamsOnTheServer() throws Exception {
        RoundSetUpActivity a = setUp(14);
        invite(a, "Bob Bunker");
        pick(a, "Nassau");
        assertEquals("Nassau", label(a, R.id.txt_round_setup_scoring));
        Intent round = start(a);
        assertEquals(14, ((NearByGolfCourse) round.getParcelableExtra("course")).id);
        assertEquals(GameType.NASSAU, DatabaseManager.getInstance().getRoundMaster().getGameType());
        JSONObject challenge = challenge();
        JSONObject av = attributes(challenge);
        assertEquals("nassau_stroke", av.getString("game_type"));
        assertEquals(14, av.getJSONArray("golfcourse_id_restriction").getLong(0));
        assertEquals(2.0, av.getJSONObject("nassau_initial_bets").getDouble("front"), 0);
        // Alice plays for the first team; Bob is invited to the second, and told so.
        assertEquals(List.of(UserSession.getUserId() + "+", bob + ""), teams(challenge));
        JSONObject told = new JSONObject(call("GET", "api/user/notification", null, session("bob")));
        assertTrue(told.toString(), told.toString().contains("\"challenge_id\":" + DatabaseManager.getInstance().getRoundMaster().getChallengeId()));
    }

    @Test
    public void anInvitedFriendAcceptsOnHisSetUpAndPlaysForTheTeamHeWasGiven() throws Exception {
        RoundSetUpActivity a = setUp(14);
        invite(a, "Bob Bunker");
        pick(a, "Nassau");
        start(a);
        long id = DatabaseManager.getInstance().getRoundMaster().getChallengeId(), alice = UserSession.getUserId();
        // Bob accepted the invitation on his play tab, which hands it to his round setup.
        login("bob");
        Challenge invitation = Challenge.parseAll(new JSONObject(call("GET", "api/challenge/" + id, null, UserSession.sessionId))).get(id);
        RoundSetUpActivity b = setUp(14, invitation);
        press(b.findViewById(R.id.btn_start_round_invite));
        started(b);
        assertEquals(id, DatabaseManager.getInstance().getRoundMaster().getChallengeId());
        assertEquals(GameType.NASSAU, DatabaseManager.getInstance().getRoundMaster().getGameType());
        assertEquals(List.of(alice + "+", bob + "+"), teams(challenge()));
    }

    @Test
    public void aMatchOfThreePicksTeamsFirstAndKeepsAPlayerOnEachSide() throws Exception {
        RoundSetUpActivity a = setUp(11);
        invite(a, "Bob Bunker");
        invite(a, "Carol Chip");
        pick(a, "Match Play");
        assertEquals("Pick teams", label(a, R.id.btn_start_round));
        press(a.findViewById(R.id.btn_start_round));
        // The first half of the rows (rounded up to even) plays for team one.
        assertEquals(List.of(0, 0, 1), teamsPicked(a));
        assertEquals("Start Round", label(a, R.id.btn_start_round));
        // Back leaves the picking, not the setup.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals("Pick teams", label(a, R.id.btn_start_round));
        press(a.findViewById(R.id.btn_start_round));
        // Bob goes over to team two; Alice may not follow, as that would leave team one empty.
        press(a.playerViews.get(1).findViewById(R.id.team_picker_two));
        press(a.playerViews.get(0).findViewById(R.id.team_picker_two));
        assertEquals(List.of(0, 1, 1), teamsPicked(a));
        start(a);
        JSONObject challenge = challenge();
        assertEquals("match_play", attributes(challenge).getString("game_type"));
        assertEquals(List.of(UserSession.getUserId() + "+", bob + " " + carol), teams(challenge));
    }

    /** The round screen that the set-up opened: its board (Leaderboard) shows the texts, then closes (its reloads stop). */
    static void board(Intent round, String... shown) throws Exception {
        TaggingActivity r = Robolectric.buildActivity(TaggingActivity.class, round).setup().get();
        press(r.findViewById(R.id.btn_playgolf_leaderboard));
        waitFor(() -> texts(r).containsAll(List.of(shown)));
        press(r.findViewById(R.id.txt_leaderboard_close));
    }

    @Test
    public void aNassauRoundsBoardListsTheInvitedFriendBeforeAnyHoleIsPlayed() throws Exception {
        RoundSetUpActivity a = setUp(14);
        invite(a, "Bob Bunker");
        pick(a, "Nassau");
        board(start(a), "Alice", "Bob", "Front 9");
    }

    /** A bet cleared and the bets taken at once, before the field's own check has run: the bets screen stays, the field marked. */
    @Test
    public void aNassauBetClearedAndTakenAtOnceKeepsTheBetsScreen() throws Exception {
        RoundSetUpActivity a = setUp(14);
        invite(a, "Bob Bunker");
        press(a.findViewById(R.id.txt_round_setup_scoring));
        NassauSpinnerActivity types = PlayJobsTest.next(a, NassauSpinnerActivity.class);
        tap(find(types, "Nassau"));
        NassauSetupActivity bets = PlayJobsTest.next(types, NassauSetupActivity.class);
        EditText front = bets.findViewById(R.id.et_points_front_9);
        front.setText("");
        press(bets.findViewById(R.id.btn_select_scoring));
        assertFalse(bets.isFinishing());
        assertEquals(bets.getString(R.string.nassau_message_incorrect_points), String.valueOf(front.getError()));
    }

    @Test
    public void aMatchPlayRoundsBoardListsTheFriendInvitedToTheOtherSide() throws Exception {
        RoundSetUpActivity a = setUp(14);
        invite(a, "Bob Bunker");
        pick(a, "Match Play");
        Intent round = start(a);
        // Alice's first hole (4: a drive, an approach, two putts) in the challenge, as her round's upload adds it
        String alice = session("alice");
        call("POST", "api/challenge/" + DatabaseManager.getInstance().getRoundMaster().getChallengeId() + "/round", "{\"round_id\":[" + storeRound(1, 2, alice) + "]}", alice);
        board(round, "Alice", "Bob", "4");
    }

    @Test
    public void aStrokeRoundInvitesFriendsByIdAndAContactAtThePickedNumber() throws Exception {
        RoundSetUpActivity a = setUp(11);
        invite(a, "Bob Bunker");
        inviteContact(a, "Dan Divot", "555-0101");
        assertEquals(List.of("Alice Able", "Bob Bunker", "Dan Divot"), a.players.stream().map(p -> p.contact.getFullName()).collect(Collectors.toList()));
        // Stroke play has no teams: three players start at once.
        assertEquals("Start Round", label(a, R.id.btn_start_round));
        start(a);
        JSONObject challenge = challenge();
        JSONObject c = row(challenge);
        assertEquals("stroke_play", c.getJSONObject("attribute_value").getString("game_type"));
        assertEquals("[\"555-0101\"]", c.getJSONArray("invited_sms").toString());
        assertFalse(c.has("invited_email"));
        assertEquals(List.of(UserSession.getUserId() + "+", bob + ""), players(challenge));
    }

    @Test
    public void fourPlayersFillTheRoundAndRemovingPlayersBringsBackInvitesAndTheStart() throws Exception {
        RoundSetUpActivity a = setUp(11);
        invite(a, "Bob Bunker");
        invite(a, "Carol Chip");
        invite(a, "Dan Driver");
        assertFalse(a.findViewById(R.id.rel_round_setup_root_invite_player).isShown());
        // Nassau needs 18 holes: this course has nine.
        assertFalse(pick(a, "Match Play").contains("Nassau"));
        assertEquals("Pick teams", label(a, R.id.btn_start_round));
        swipeDelete(a.playerViews.get(3));
        assertTrue(a.findViewById(R.id.rel_round_setup_root_invite_player).isShown());
        assertEquals("Pick teams", label(a, R.id.btn_start_round));
        swipeDelete(a.playerViews.get(2));
        assertEquals("Start Round", label(a, R.id.btn_start_round));
        // Two players are one a side, as they were added.
        start(a);
        assertEquals(List.of(UserSession.getUserId() + "+", bob + ""), teams(challenge()));
    }

    @Test
    public void aPlayerRemovedBeforeTeamsArePickedIsLeftOutOfTheSplit() throws Exception {
        RoundSetUpActivity a = setUp(11);
        invite(a, "Bob Bunker");
        invite(a, "Carol Chip");
        invite(a, "Dan Driver");
        pick(a, "Match Play");
        swipeDelete(a.playerViews.get(1));
        press(a.findViewById(R.id.btn_start_round));
        // The three left split as three do: Alice and Carol for team one.
        start(a);
        assertEquals(UserSession.getUserId() + "+ " + carol, teams(challenge()).get(0));
    }

    @Test
    public void aChallengeTheServerCannotTakeIsOfferedAgainAndTheRetryStartsTheRound() throws Exception {
        RoundSetUpActivity a = setUp(11);
        invite(a, "Bob Bunker");
        server.maintenance = true;
        press(a.findViewById(R.id.btn_start_round));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnAddClub) != null);
        assertEquals(null, shadowOf(a).peekNextStartedActivity());
        server.maintenance = false;
        press(ShadowDialog.getLatestDialog().findViewById(R.id.btnAddClub));
        started(a);
        assertEquals(List.of(UserSession.getUserId() + "+", bob + ""), players(challenge()));
    }

    /** The play tab, with every permission that it asks for, near Cedar Hollow. */
    static org.robolectric.android.controller.ActivityController<MainActivity> playTabAtCedarHollow() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        ShadowSettings.setCanDrawOverlays(true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(42.1001);
        here.setLongitude(-86.4801);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        org.robolectric.android.controller.ActivityController<MainActivity> tab = Robolectric.buildActivity(MainActivity.class, MainActivity.createRedirectIntent(RuntimeEnvironment.getApplication(), 9));
        tab.setup();
        settle(300);
        return tab;
    }

    @Test
    public void thePlayTabTakesASearchedCourseAndThePickedTeeToTheSetUp() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> tab = playTabAtCedarHollow();
        MainActivity home = tab.get();
        // The tab's search lists the courses near by; Cedar Hollow is picked.
        assertTrue(choose(home, R.id.menu_search));
        Intent opened = shadowOf(home).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, opened).setup().get();
        Robolectric.buildService(GetNearByGolfCourses.class, shadowOf(search).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> texts(search).contains("Cedar Hollow Golf Club"));
        tap(find(search, "Cedar Hollow Golf Club"));
        shadowOf(home).receiveResult(opened, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitFor(() -> home.findViewById(R.id.btn_start_round).isEnabled());
        assertTrue(texts(home).toString(), texts(home).containsAll(List.of("CEDAR HOLLOW GOLF CLUB", "Men's Tees", "Hole 1")));
        // The red tees and the tenth hole, from the tab's lists.
        pickOnTab(home, R.id.rl_playgolf_one, "Red");
        pickOnTab(home, R.id.rl_playgolf_two, "Hole 10");
        assertTrue(texts(home).toString(), texts(home).containsAll(List.of("Red Tees", "Hole 10")));
        press(home.findViewById(R.id.btn_start_round));
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent setUp = shadowOf(home).getNextStartedActivity();
        assertEquals(RoundSetUpActivity.class.getName(), setUp.getComponent().getClassName());
        assertEquals(14, ((NearByGolfCourse) setUp.getParcelableExtra("course")).id);
        assertEquals("Red", ((TeesAttribute) setUp.getParcelableExtra("scorecard")).getTeeName());
        assertEquals(10, setUp.getIntExtra("hole_no", 0));
        RoundSetUpActivity a = Robolectric.buildActivity(RoundSetUpActivity.class, setUp).setup().get();
        waitFor(() -> PlayJobsTest.shows(a, "Cedar Hollow Golf Club"));
        tab.pause().stop().destroy();
    }

    @Test
    public void theTabsSnapshotDownloadsTheNearbyCourseToTheArchive() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> tab = playTabAtCedarHollow();
        MainActivity home = tab.get();
        // The tab takes the course near by, and its download icon is offered.
        Robolectric.buildService(GetNearByGolfCourses.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> home.findViewById(R.id.img_playgolf_snapshot).hasOnClickListeners());
        // The download icon snaps each of the 18 holes in the home screen's snapshot view.
        press(home.findViewById(R.id.img_playgolf_snapshot));
        waitFor(() -> new java.io.File(UserSession.getPolygonSnapshotsDir(14), "snapshot_14_18").exists() && !home.isSnapshotInProgress());
        // Every hole is snapped once, in turn, whether the map or the course's folders were ready first.
        for (int hole = 1; hole <= 18; hole++) assertTrue("hole " + hole, new java.io.File(UserSession.getPolygonSnapshotsDir(14), "snapshot_14_" + hole).exists());
        CourseArchiveActivity a = Robolectric.buildActivity(CourseArchiveActivity.class).setup().get();
        waitFor(() -> PlayJobsTest.shows(a, "Cedar Hollow Golf Club"));
        assertTrue(texts(a).toString(), PlayJobsTest.shows(a, "Lakeview, Michigan") && !PlayJobsTest.shows(a, "No downloaded courses"));
        // A second course searched on the tab is snapped too, in the same view.
        assertTrue(choose(home, R.id.menu_search));
        Intent opened = shadowOf(home).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, opened).setup().get();
        search.searchView.setQuery("Willow", true);
        waitFor(() -> texts(search).contains("Willow Creek Golf Club"));
        tap(find(search, "Willow Creek Golf Club"));
        shadowOf(home).receiveResult(opened, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitFor(() -> home.findViewById(R.id.img_playgolf_snapshot).hasOnClickListeners());
        press(home.findViewById(R.id.img_playgolf_snapshot));
        waitFor(() -> new java.io.File(UserSession.getPolygonSnapshotsDir(11), "snapshot_11_9").exists() && !home.isSnapshotInProgress());
        tab.pause().stop().destroy();
    }
}
