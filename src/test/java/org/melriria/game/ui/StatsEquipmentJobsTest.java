/*
 * Drives the stats and golf-bag screens under Robolectric against the backend reached through the
 * inherited call helper, and checks both what each screen shows and what the server stores. Each
 * test first signs up and logs in a player through player(), which leaves the session in
 * UserSession for every later call and screen. It then stores rounds with storeRound or clubs with
 * bagWithADriver. Screens are built with Robolectric, and waitFor and settle from the parent class
 * hold each check until the asynchronous loads land. A screen started by another is rebuilt from
 * its started intent with opened(), and results are fed back with receiveResult, because
 * Robolectric does not run that chain by itself.
 */
package org.melriria.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.melriria.game.JobTest;
import org.melriria.game.R;
import org.melriria.game.views.StudentOverView;

import unnamed.OverviewFilterFragment;
import unnamed.UserSession;

/** The stats and golf-bag jobs against the backend stand-in: overview with its filter, insights, series, clubs, profile, the bag and the club tags. */
@RunWith(RobolectricTestRunner.class)
public class StatsEquipmentJobsTest extends JobTest {

    /** A signed round on Willow Creek's first hole (par 4) on the given day: a drive, an approach and the given number of putts. */
    private long storeRound(String day, int putts, String session) throws Exception {
        // Stores the round through the parent's four-argument overload, then signs it under the
        // same session with an empty JSON body.
        long id = storeRound(1, day, putts, session);
        call("POST", "api/round/" + id + "/sign", "{}", session);
        return id;
    }

    private long player() throws Exception {
        // Leaves UserSession holding alice's id and session, which the rest of each test uses
        // implicitly; the profile tests sign bob up first and call this last, so alice is the
        // viewer.
        signup("alice", "Alice", "Hill");
        login("alice");
        return UserSession.getUserId();
    }

    /** The overview as the app opens it, once its figures have loaded. */
    private static OverviewActivity openOverview(long user) throws Exception {
        // setup() runs create, start and resume, so the screen has asked for its figures before
        // waitFor starts polling.
        OverviewActivity a = Robolectric.buildActivity(OverviewActivity.class, OverviewActivity.createIntent(RuntimeEnvironment.getApplication(), user)).setup().get();
        StudentOverView overview = a.findViewById(R.id.student_overview);
        // The view's data map stays null until the figures arrive, so a non-null map marks the
        // load as done.
        waitFor(() -> overview.data != null);
        return a;
    }

    /** The series page as the app opens it, once its figures have loaded, turned to the given category's tab. */
    private static StatsSeriesActivity openSeriesTab(long user, String category) throws Exception {
        StatsSeriesActivity a = Robolectric.buildActivity(StatsSeriesActivity.class, StatsSeriesActivity.createIntent(RuntimeEnvironment.getApplication(), user, "Alice Hill")).setup().get();
        waitFor(() -> a.seriesData != null);
        // seriesData only shows that the figures arrived; the extra settle lets the tabs and pages
        // lay out before the label is searched for.
        settle(500);
        // The tab's label is not itself clickable, so the loop climbs to the first clickable
        // ancestor, the tab, before pressing it.
        android.view.View tab = find(a, category);
        while (!tab.isClickable()) tab = (android.view.View) tab.getParent();
        press(tab);
        settle(500);
        return a;
    }

    /** The filter menu item: opens the filter's page. */
    private static OverviewFilterFragment openFilter(OverviewActivity a) throws Exception {
        // The same menu item toggles the page; the settle lets the fragment transaction commit so
        // the child fragment exists.
        choose(a, R.id.menu_filter);
        settle(300);
        // Relies on the filter page being the first child fragment of the overview fragment.
        return (OverviewFilterFragment) a.overviewFragment.getChildFragmentManager().getFragments().get(0);
    }

    /** The filter menu item again: closes the page and waits for the figures it brings. */
    private static void applyFilter(OverviewActivity a) throws Exception {
        StudentOverView overview = a.findViewById(R.id.student_overview);
        // The old map is kept so the wait compares identity: applying the filter replaces the map
        // with a new one, and != waits for that replacement rather than for changed contents.
        java.util.Map<String, Object> before = overview.data;
        choose(a, R.id.menu_filter);
        waitFor(() -> overview.data != before);
    }

    @Test
    public void overviewFilterChangesTheFigures() throws Exception {
        long me = player();
        // Two signed rounds on one hole: January with 3 putts, then February with 1 putt.
        storeRound("2026-01-10", 3, UserSession.sessionId);
        storeRound("2026-02-10", 1, UserSession.sessionId);
        OverviewActivity a = openOverview(me);
        StudentOverView overview = a.findViewById(R.id.student_overview);
        // first page: last round (1 putt), second: last 3 rounds (both, 2 putts a hole)
        assertEquals(18f, ((float[]) overview.data.get("stats_benchmark_putt"))[0], 0.01);
        assertEquals(36f, ((float[]) overview.data.get("stats_benchmark_putt"))[1], 0.01);
        OverviewFilterFragment page = openFilter(a);
        // Choosing all rounds and applying moves the first figure from 18 to 36, the two-round
        // average.
        press(page.getView().findViewById(R.id.txt_filter_all_rounds));
        applyFilter(a);
        assertEquals(36f, ((float[]) overview.data.get("stats_benchmark_putt"))[0], 0.01);
        // The screen's texts serve as the failure message, so a mismatch prints everything shown.
        assertTrue(texts(a).toString(), texts(a).contains("All rounds"));
    }

    @Test
    public void overviewFilterOpenedAgainAtOnceStaysOpen() throws Exception {
        long me = player();
        storeRound("2026-01-10", 3, UserSession.sessionId);
        OverviewActivity a = openOverview(me);
        // The page is open here, so the next choose closes it and the one after reopens it before
        // any animation ends.
        openFilter(a);
        // closed and opened again while its closing circle still runs
        choose(a, R.id.menu_filter);
        choose(a, R.id.menu_filter);
        // A full second lets the close and open animations finish before checking that the page is
        // still visible.
        settle(1000);
        assertTrue(a.findViewById(R.id.txt_filter_all_rounds).isShown());
    }

    @Test
    public void overviewFilterTakesTheChosenRounds() throws Exception {
        long me = player();
        java.util.Map<Long, Integer> putts = new java.util.HashMap<>();
        // Rounds dated January to March with 1, 2 and 3 putts; the map keeps each round's id
        // against its putts so the expected figure can follow whichever rows get picked.
        for (int p = 1; p <= 3; p++) putts.put(storeRound("2026-0" + p + "-10", p, UserSession.sessionId), p);
        OverviewActivity a = openOverview(me);
        StudentOverView overview = a.findViewById(R.id.student_overview);
        OverviewFilterFragment page = openFilter(a);
        // Switching to individual picking shows the rounds list, which loads asynchronously.
        press(page.getView().findViewById(R.id.txt_filter_individual));
        androidx.recyclerview.widget.RecyclerView list = page.getView().findViewById(R.id.rv_filter_individual);
        // Waits until the adapter has all three rounds, the list is on screen and three rows are
        // laid out, because getChildAt sees only laid-out rows.
        waitFor(() -> page.roundsAdapter.getItemCount() == 3 && views(a).contains(list) && list.getChildCount() == 3);
        // two of the three rounds picked: the figures are theirs alone
        press(list.getChildAt(0));
        press(list.getChildAt(1));
        // The chosen ids are read from the filter rather than assumed, since the test does not fix
        // the list's order.
        java.util.Set<Long> chosen = page.filter.getRoundIds();
        applyFilter(a);
        float expected = 0;
        // Worked: two rounds' average putts scaled to 18 holes is (a + b) / 2 × 18 = (a + b) × 9;
        // picking the 1- and 3-putt rounds gives 36.
        for (long id : chosen) expected += putts.get(id) * 9f;
        assertEquals(2, chosen.size());
        assertEquals(expected, ((float[]) overview.data.get("stats_benchmark_putt"))[0], 0.01);
    }

    @Test
    public void overviewFilterTakesTheDateRange() throws Exception {
        long me = player();
        for (int p = 1; p <= 3; p++) storeRound("2026-0" + p + "-10", p, UserSession.sessionId);
        OverviewActivity a = openOverview(me);
        StudentOverView overview = a.findViewById(R.id.student_overview);
        OverviewFilterFragment page = openFilter(a);
        // Turns the filter to date-range mode so the calendar selection is what gets applied.
        press(page.getView().findViewById(R.id.rl_filter_range));
        // February only: the round with two putts
        page.calendarView.selectRange(com.prolificinteractive.materialcalendarview.CalendarDay.from(2026, 1, 1), com.prolificinteractive.materialcalendarview.CalendarDay.from(2026, 1, 28));
        applyFilter(a);
        // Worked: that round's 2 putts on one hole, scaled to 18 holes, give 36.
        assertEquals(36f, ((float[]) overview.data.get("stats_benchmark_putt"))[0], 0.01);
        assertTrue(texts(a).toString(), texts(a).contains("Date range"));
    }

    @Test
    public void insightsShowScoringAndApproach() throws Exception {
        long me = player();
        storeRound("2026-01-10", 3, UserSession.sessionId);
        storeRound("2026-02-10", 1, UserSession.sessionId);
        InsightsActivity a = Robolectric.buildActivity(InsightsActivity.class, InsightsActivity.newIntent(RuntimeEnvironment.getApplication(), me)).setup().get();
        // The fragment's lastResult marks the load; the settle then lets its texts render.
        waitFor(() -> a.fragment.lastResult != null);
        settle(300);
        // score per hole: one birdie (3 on the par 4) and one bogey (5)
        assertEquals(java.util.List.of("BIRDIES", "50", "%", "BOGEYS", "50", "%"), texts(a).subList(texts(a).indexOf("BIRDIES"), texts(a).indexOf("BIRDIES") + 6));
        ((com.google.android.material.tabs.TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        settle(300);
        // both approaches ended by the pin
        assertEquals("100", texts(a).get(texts(a).indexOf("CENTER") + 1));
    }

    @Test
    public void statsSeriesChartsTheRounds() throws Exception {
        long me = player();
        storeRound("2026-01-10", 3, UserSession.sessionId);
        storeRound("2026-02-10", 1, UserSession.sessionId);
        StatsSeriesActivity a = Robolectric.buildActivity(StatsSeriesActivity.class, StatsSeriesActivity.createIntent(RuntimeEnvironment.getApplication(), me, "Alice Hill")).setup().get();
        // Opened by hand rather than through openSeriesTab, since the checks read the first tab's
        // figures.
        waitFor(() -> a.seriesData != null);
        settle(500);
        // the 18-hole score of both rounds (par), of the best round (a birdie on the one hole: 54) and of the last 10
        java.util.List<String> shown = texts(a);
        assertTrue(shown.toString(), shown.containsAll(java.util.List.of("Score", "Putts per hole", "Scrambling")));
        // Worked: scores 5 and 3 average 4 a hole, 4 × 18 = 72.0; the best round is 3 × 18 = 54.0;
        // an empty text sits between each value and the next label.
        assertEquals(java.util.List.of("Avg Score", "72.0", "", "Best", "54.0", "", "Last 10", "72.0"), shown.subList(shown.indexOf("Avg Score"), shown.indexOf("Avg Score") + 8));
    }

    @Test
    public void statsSeriesFairwayAccuracyOffersAllRounds() throws Exception {
        long me = player();
        // Ten signed rounds on consecutive January days, so the last-10 window and all rounds
        // cover the same ten.
        for (int d = 10; d < 20; d++) storeRound("2026-01-" + d, 2, UserSession.sessionId);
        StatsSeriesActivity a = openSeriesTab(me, "Fairway accuracy");
        // the fairway page's buttons: the last 10 and all 10 rounds
        android.view.View page = find(a, "Avg Fairway Accuracy");
        while (!(page.getParent() instanceof androidx.viewpager.widget.ViewPager)) page = (android.view.View) page.getParent();
        assertEquals("All 10 rounds", ((android.widget.TextView) page.findViewById(R.id.btnLastAll)).getText().toString());
    }

    @Test
    public void statsSeriesLongestDriveAveragesAllRounds() throws Exception {
        long me = player();
        storeRound("2026-01-10", 1, UserSession.sessionId); // the best round (a birdie), its drive 306 yards
        // a par round with a longer drive (367 yards)
        long id = storeRound(1, "2026-02-10", 2, UserSession.sessionId, 44.05300, -123.02050);
        call("POST", "api/round/" + id + "/sign", "{}", UserSession.sessionId);
        StatsSeriesActivity a = openSeriesTab(me, "Longest drive");
        // the average from all rounds' figures, not the best round's drive
        java.util.List<String> shown = texts(a);
        // Best shows 306 from the birdie round, the best by score, not the 367 drive of the par
        // round.
        assertEquals(java.util.List.of("Avg Longest Drive", "367", "YDS", "Best", "306", "YDS", "Last 10", "367"), shown.subList(shown.indexOf("Avg Longest Drive"), shown.indexOf("Avg Longest Drive") + 8));
    }

    @Test
    public void profileShowsRoundsFollowersAndCoaching() throws Exception {
        // Bob gets one signed round and coach mode under his own session before alice logs in.
        long bob = signup("bob", "Bob", "Stone");
        String bobs = session("bob");
        storeRound("2026-01-10", 2, bobs);
        call("PUT", "api/user/coach_mode", "{\"coach_mode\":1}", bobs);
        long me = player();
        // Alice follows bob, giving him one follower; he follows nobody, hence 0 following.
        call("POST", "api/following", new JSONObject().put("user_id", bob).toString(), UserSession.sessionId);
        // another user's profile, as a follower's list opens it
        FriendsProfile a = Robolectric.buildActivity(FriendsProfile.class, new android.content.Intent(RuntimeEnvironment.getApplication(), FriendsProfile.class).putExtra("userid", bob)).setup().get();
        waitFor(() -> texts(a).contains("Bob Stone"));
        assertEquals("1", ((android.widget.TextView) a.findViewById(R.id.txt_user_round_count)).getText().toString());
        assertEquals("1", ((android.widget.TextView) a.findViewById(R.id.txt_follower)).getText().toString());
        assertEquals("0", ((android.widget.TextView) a.findViewById(R.id.txt_following)).getText().toString());
        // Bob coaches: the viewer takes him as coach
        press(find(a, "Add coach"));
        waitFor(() -> texts(a).contains("Remove coach"));
        JSONObject coach = new JSONObject(call("GET", "api/coach", null, UserSession.sessionId)).getJSONArray("objects").getJSONObject(0);
        assertEquals(bob, coach.getLong("user_id"));
        assertEquals(me, coach.getLong("student_id"));
    }

    @Test
    public void profileOfAPlayerWithoutRoundsLoads() throws Exception {
        // Bob never stores a round, so his count has to read 0 once the profile loads.
        long bob = signup("bob", "Bob", "Stone");
        player();
        FriendsProfile a = Robolectric.buildActivity(FriendsProfile.class, new android.content.Intent(RuntimeEnvironment.getApplication(), FriendsProfile.class).putExtra("userid", bob)).setup().get();
        waitFor(() -> texts(a).contains("Bob Stone"));
        assertEquals("0", ((android.widget.TextView) a.findViewById(R.id.txt_user_round_count)).getText().toString());
    }

    /** The screen the given one started last, launched with the app's intent. */
    private static <T extends android.app.Activity> T opened(android.app.Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off Robolectric's queue of started activities,
        // so successive calls return launches in order; the class check fails the test if another
        // screen was started.
        android.content.Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The screen is built from the started intent itself, so the extras the previous screen
        // set reach it.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Clicks the list row that shows the text. */
    private static void clickRow(android.app.Activity a, String text) throws Exception {
        waitFor(() -> texts(a).contains(text));
        android.view.View v = find(a, text);
        while (!(v.getParent() instanceof android.widget.AdapterView)) v = (android.view.View) v.getParent();
        press(v);
    }

    @Test
    public void golfBagAddsTheChosenClub() throws Exception {
        player();
        ClubUsage bag = Robolectric.buildActivity(ClubUsage.class, ClubUsage.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Each picker is started by the screen before it; opened rebuilds it from that intent and
        // clickRow chooses type, subtype, maker and model in turn.
        press(bag.findViewById(R.id.btnTBAddClub));
        EquipmentTypeListActivity types = opened(bag, EquipmentTypeListActivity.class);
        clickRow(types, "Club");
        EquipmentSubTypeListActivity subtypes = opened(types, EquipmentSubTypeListActivity.class);
        clickRow(subtypes, "Driver");
        ManufacturerListActivity makers = opened(subtypes, ManufacturerListActivity.class);
        clickRow(makers, "Acme Golf");
        ModelRangeListActivity models = opened(makers, ModelRangeListActivity.class);
        clickRow(models, "Falcon Pro");
        // The model picker finishes once the choice is made, and the server is then read for the
        // stored club.
        waitFor(models::isFinishing);
        // the club is in the bag on the server, and the bag shows it once the pickers report back
        JSONObject club = new JSONObject(call("GET", "api/user_equipment", null, UserSession.sessionId)).getJSONArray("objects").getJSONObject(0);
        assertEquals(1, club.getLong("equipment_subtype_id"));
        assertEquals(32, club.getLong("model_range_id"));
        // The result for the request that started the type list is delivered by hand, after which
        // the bag reloads and shows maker and model.
        shadowOf(bag).receiveResult(types.getIntent(), android.app.Activity.RESULT_OK, null);
        waitFor(() -> texts(bag).contains("Acme Golf, Falcon Pro"));
    }

    @Test
    public void golfBagAddsAMissingManufacturerAndModel() throws Exception {
        player();
        // Opened directly with the state intent for subtype 19, skipping the earlier pickers; the
        // stored club must carry that subtype.
        ManufacturerListActivity makers = Robolectric.buildActivity(ManufacturerListActivity.class, ManufacturerListActivity.stateIntent(RuntimeEnvironment.getApplication(), 19)).setup().get();
        waitFor(() -> texts(makers).contains("Acme Golf"));
        choose(makers, R.id.action_AddManufacturer);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.edtCustomManufacturer)).setText("Cedar Forge");
        ((android.widget.EditText) dialog.findViewById(R.id.edtCustomModleRange)).setText("Oakline");
        // Adding the new maker and model stores them and the club on the server.
        press(dialog.findViewById(R.id.btnAddNew));
        // the loading dialog closes the screen half a second after the club is stored
        waitFor(() -> call("GET", "api/user_equipment", null, UserSession.sessionId).contains("model_range_id"));
        settle(300);
        // Advancing the main looper 600 ms passes the half-second delay before the screen closes.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(makers.isFinishing());
        // The name is URL-encoded, %20 for the space.
        JSONObject maker = new JSONObject(call("GET", "api/manufacturer?name=Cedar%20Forge", null, UserSession.sessionId)).getJSONArray("objects").getJSONObject(0);
        JSONObject model = new JSONObject(call("GET", "api/model_range?name=Oakline", null, UserSession.sessionId)).getJSONArray("objects").getJSONObject(0);
        // The new model must belong to the new maker, and the club must point to the new model.
        assertEquals(maker.getLong("id"), model.getLong("manufacturer_id"));
        JSONObject club = new JSONObject(call("GET", "api/user_equipment", null, UserSession.sessionId)).getJSONArray("objects").getJSONObject(0);
        assertEquals(model.getLong("id"), club.getLong("model_range_id"));
        assertEquals(19, club.getLong("equipment_subtype_id"));
    }

    /** The player's bag with one club (an Acme Golf Falcon driver), open on the bag screen; answers the club's id. */
    private long bagWithADriver() throws Exception {
        player();
        // Posts the club straight to the server and returns the id from the response; no screen is
        // opened here.
        return new JSONObject(call("POST", "api/user_equipment", "{\"equipment_subtype_id\":1,\"model_range_id\":31}", UserSession.sessionId)).getLong("id");
    }

    private static android.view.View clubRow(android.app.Activity bag, String text) throws Exception {
        waitFor(() -> texts(bag).contains(text));
        android.view.View v = find(bag, text);
        while (!(v instanceof org.melriria.game.adapters.GamePeopleClubLayout)) v = (android.view.View) v.getParent();
        return v;
    }

    private JSONObject club(long id) throws Exception {
        // The response nests the record under user_equipment, keyed by the id as a string.
        return new JSONObject(call("GET", "api/user_equipment/" + id, null, UserSession.sessionId)).getJSONObject("user_equipment").getJSONObject(String.valueOf(id));
    }

    @Test
    public void clubUsageShowsEachClubsShotDistances() throws Exception {
        long driver = bagWithADriver();
        // two drives with the driver, each to a second shot
        for (double lat : new double[]{44.0525, 44.0530}) {
            JSONArray shots = new JSONArray()
                    .put(new JSONObject().put("latitude", 44.05000).put("longitude", -123.02000).put("equipment_subtype_id", 1).put("user_equipment_id", driver))
                    .put(new JSONObject().put("latitude", lat).put("longitude", -123.02000).put("putt_shot", 1).put("equipment_subtype_id", 25));
            call("POST", "upload", new JSONObject().put("scorecard_id", 1100).put("holes", new JSONArray().put(new JSONObject().put("holeno", 1).put("shots", shots))).toString(), UserSession.sessionId);
        }
        // the bag as the profile opens it, with each club's performance
        ClubUsage bag = Robolectric.buildActivity(ClubUsage.class, ClubUsage.createIntentWithUnits(RuntimeEnvironment.getApplication(), UserSession.getUserId(), 2,
                org.melriria.game.data.model.Enums.GolfUnits.METER)).setup().get();
        // Opened with the user's id and meter units; the row's kdeView gets its dataPoints once
        // the club figures load.
        org.melriria.game.adapters.GamePeopleClubLayout row = (org.melriria.game.adapters.GamePeopleClubLayout) clubRow(bag, "Acme Golf, Falcon");
        waitFor(() -> row.kdeView != null && row.kdeView.dataPoints != null);
        // Cloned before sorting so the view's own array keeps its order; sorting lets the check
        // ignore the order the drives arrive in.
        float[] drives = row.kdeView.dataPoints.clone();
        java.util.Arrays.sort(drives);
        assertEquals(2, drives.length);
        // Each drive distance is checked to within 2 units either side.
        assertEquals(278, drives[0], 2);
        assertEquals(334, drives[1], 2);
    }

    @Test
    public void clubIsEditedFromTheBag() throws Exception {
        long id = bagWithADriver();
        ClubUsage bag = Robolectric.buildActivity(ClubUsage.class, ClubUsage.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        press(clubRow(bag, "Acme Golf, Falcon"));
        ClubInfo info = opened(bag, ClubInfo.class);
        // ClubInfo reuses the maker and model pickers; choosing Gale updates the existing club, so
        // the same id now reads model range 33.
        press(info.findViewById(R.id.btnChangeModel));
        ManufacturerListActivity makers = opened(info, ManufacturerListActivity.class);
        clickRow(makers, "Northwind Sports");
        ModelRangeListActivity models = opened(makers, ModelRangeListActivity.class);
        clickRow(models, "Gale");
        waitFor(models::isFinishing);
        assertEquals(33, club(id).getLong("model_range_id"));
    }

    @Test
    public void clubIsDisabledThenDeleted() throws Exception {
        long id = bagWithADriver();
        ClubUsage bag = Robolectric.buildActivity(ClubUsage.class, ClubUsage.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        press(clubRow(bag, "Acme Golf, Falcon"));
        ClubInfo info = opened(bag, ClubInfo.class);
        ((android.widget.CompoundButton) info.findViewById(R.id.switch_activate_club)).setChecked(false);
        waitFor(() -> club(id).optBoolean("is_user_disabled"));
        // back in the bag the club is among the clubs not in use
        shadowOf(bag).receiveResult(info.getIntent(), android.app.Activity.RESULT_OK, null);
        android.widget.LinearLayout unused = bag.findViewById(R.id.list_no_tag_club);
        waitFor(() -> unused.getChildCount() == 1);
        // swiped left, the row asks, and Delete removes the club
        android.view.View row = unused.getChildAt(0);
        // One timestamp serves as both down and event time: a DOWN at x 900, then MOVEs to 100 and
        // 90 at y 50, drag the row 810 px left to open the confirm dialog.
        long t = android.os.SystemClock.uptimeMillis();
        for (float x : new float[]{900, 100, 90})
            row.onTouchEvent(android.view.MotionEvent.obtain(t, t, x == 900 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE, x, 50, 0));
        // The confirm dialog's Delete button carries the id btnAddClub.
        press(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnAddClub));
        waitFor(() -> unused.getChildCount() == 0);
        // The server answers not found for the deleted id.
        assertTrue(call("GET", "api/user_equipment/" + id, null, UserSession.sessionId).contains("not found"));
    }

    @Test
    public void clubTagIsAssignedToAClub() throws Exception {
        long driver = bagWithADriver();
        // a tag paired on the driver, as the device setup stores it
        JSONObject paired = new JSONObject(call("POST", "api/user_tag_user_equipment", new JSONObject().put("pro_tag_serial_number", "T-0001")
                .put("user_equipment_id", driver).toString(), UserSession.sessionId));
        // The tag's id is the first key of the user_tag object in the pairing response.
        long tag = Long.parseLong(paired.getJSONObject("user_tag").keys().next());
        long iron = new JSONObject(call("POST", "api/user_equipment", "{\"equipment_subtype_id\":19,\"model_range_id\":33}", UserSession.sessionId)).getLong("id");
        ClubUsage bag = Robolectric.buildActivity(ClubUsage.class, ClubUsage.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The iron's row opens ClubInfo, whose assign button starts the tag picker.
        press(clubRow(bag, "Northwind Sports, Gale"));
        ClubInfo info = opened(bag, ClubInfo.class);
        press(info.findViewById(R.id.btnAssignTag));
        ClubTagAssingActivity picker = opened(info, ClubTagAssingActivity.class);
        // the tag picked (as its grid item does) goes back to the club, which the server then links to it
        picker.returnTag(tag, "T-0001", true);
        shadowOf(info).receiveResult(picker.getIntent(), android.app.Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor(() -> texts(info).contains("T-0001"));
        JSONArray links = new JSONObject(call("GET", "api/user_tag_user_equipment", null, UserSession.sessionId)).getJSONArray("objects");
        // Exactly one link remains, and it points to the iron: the assignment moved the tag off
        // the driver rather than adding a second link.
        assertEquals(1, links.length());
        assertEquals(iron, links.getJSONObject(0).getLong("user_equipment_id"));
        assertEquals(tag, links.getJSONObject(0).getLong("user_tag_id"));
    }

    @Test
    public void clubPerformanceShowsTheRoundsShotsPerClub() throws Exception {
        bagWithADriver();
        // Driver and iron are both in the bag, so the round's drive and approach can each be
        // matched to a club.
        call("POST", "api/user_equipment", "{\"equipment_subtype_id\":19,\"model_range_id\":33}", UserSession.sessionId);
        long round = storeRound("2026-02-10", 2, UserSession.sessionId);
        MyGamesDetailsView game = Robolectric.buildActivity(MyGamesDetailsView.class,
                MyGamesDetailsView.createIntent(RuntimeEnvironment.getApplication(), round, UserSession.getUserId(), "Alice")).setup().get();
        // The course name marks the round's details as loaded.
        waitFor(() -> texts(game).contains("Willow Creek Golf Club"));
        press(game.findViewById(R.id.btnClubPerformance));
        ClubPerformanceActivity a = opened(game, ClubPerformanceActivity.class);
        // one row per club the round used, putts aside, with its shots
        waitFor(() -> texts(a).contains("Acme Golf Falcon"));
        // Skips the first shown text, then checks each club's name followed by its subtype and
        // shot count; the round's putts get no row.
        assertEquals(java.util.List.of("Acme Golf Falcon", "Driver, 1 shot", "Northwind Sports Gale", "5 Iron, 1 shot"), texts(a).subList(1, 5));
    }

    @Test
    public void tagSetTurnsOnAndOff() throws Exception {
        player();
        // Declaring the NFC feature lets getDefaultAdapter return an adapter, which stays disabled
        // until the test enables it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        android.nfc.NfcAdapter nfc = android.nfc.NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        // The controller is kept so the screen can be paused and resumed later.
        org.robolectric.android.controller.ActivityController<TagSetActivity> screen = Robolectric.buildActivity(TagSetActivity.class).setup();
        TagSetActivity a = screen.get();
        // with the phone's NFC off, turning the set on asks for NFC first
        a.toggleSwitch.setChecked(true);
        assertTrue(a.findViewById(R.id.rlNFCDisable).isShown());
        assertTrue(!TagSetActivity.isTagSetEnabled());
        // NFC turned on in the settings: back on the screen the set is on
        shadowOf(nfc).setEnabled(true);
        // Pausing and resuming reruns the screen's resume path, which now finds NFC enabled and
        // turns the set on.
        screen.pause().resume();
        assertTrue(a.findViewById(R.id.rlTagSetup).isShown());
        assertTrue(TagSetActivity.isTagSetEnabled());
        // Switching off needs no NFC check and clears the enabled state at once.
        a.toggleSwitch.setChecked(false);
        assertTrue(!TagSetActivity.isTagSetEnabled());
    }
}
