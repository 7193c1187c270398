package org.melriria.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melriria.game.JobTest;
import org.melriria.game.R;
import org.melriria.game.data.model.NearByGolfCourse;
import org.melriria.game.data.model.TeesAttribute;
import org.melriria.game.data.service.PlayGolfUploadedService;
import org.melriria.game.data.service.SyncEngineService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HashMap;

import unnamed.ConnectionManager;
import unnamed.CourseFetcher;
import unnamed.GetPolygonsTask;
import unnamed.HoleViewData;
import unnamed.RoundMasterResult;
import unnamed.UserEquipmentFetcher;
import unnamed.UserSession;

/** The round while it is played: the phone's round screen, the medallion's, and the watch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PlayRoundJobsTest extends JobTest {

    /** The app's database outlives a test in this process: the rounds played here are dropped, as on a fresh install. */
    /** The round screen's intent as round setup builds it for Willow Creek (course 11), the phone alone. */
    private Intent startRound() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        signup("alice", "Alice", "Smith");
        login("alice");
        return setUpRound();
    }

    /** Round setup's Start round for Willow Creek, by the golfer logged in: the round screen's intent. */
    private Intent setUpRound() throws Exception {
        Object[] got = background(() -> {
            NearByGolfCourse course = new CourseFetcher(11).call();
            HashMap<String, Object> p = new HashMap<>();
            p.put("course", course);
            p.put("scorecard", course.scorecard);
            return new Object[]{course, new GetPolygonsTask(p, "test", null).fetchAndSavePolygons(), new UserEquipmentFetcher(UserSession.getUserId()).call()};
        });
        Intent intent = RoundSetUpActivity.createIntent(RuntimeEnvironment.getApplication())
                .putExtra("club_data", (Parcelable) got[2]).putExtra("hole_no", 1)
                .putExtra("round_id", ((RoundMasterResult) got[1]).getRoundMaster().getPlayGolfRoundId()).putExtra("user_id", UserSession.getUserId())
                .putExtra("course", (Parcelable) got[0]).putExtra("tee_box", -1).putExtra("scorecard", (Parcelable) new TeesAttribute())
                .putExtra("med_state", ConnectionManager.ConnectionMode.NONE);
        RoundSetUpActivity setup = Robolectric.buildActivity(RoundSetUpActivity.class, intent).setup().get();
        waitFor(() -> setup.findViewById(R.id.btn_start_round).isShown());
        press(setup.findViewById(R.id.btn_start_round));
        waitFor(() -> shadowOf(setup).peekNextStartedActivity() != null);
        return shadowOf(setup).getNextStartedActivity();
    }

    /** The phone's GPS puts the player here (a few seconds after the last fix). */
    private static void moveTo(double lat, double lng) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(lat, lng));
        settle(300);
    }

    /** A GPS fix there, now. */
    private static Location fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    /** The phone's GPS as the round screen's own context hears it (an activity context has its own location service). */
    private static void moveTo(android.app.Activity a, double lat, double lng) throws Exception {
        moveTo(lat, lng);
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(lat, lng));
        settle(300);
    }

    /** Taps a view as a finger does (the add-shot button takes its click from the touch). */
    private static void tap(View v) throws Exception {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        settle(500);
    }

    /** Runs the sync job the app scheduled at its start, then the upload services it started, as Android does. */
    private void runUploads() throws Exception {
        JobInfo job = ((JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(0);
        Robolectric.setupService(SyncEngineService.class)
                .onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Intent intent = i;
            PlayGolfUploadedService s = Robolectric.buildService(PlayGolfUploadedService.class, intent).create().get();
            background(() -> {
                s.onHandleIntent(intent);
                return null;
            });
        }
    }

    @Test
    public void playOnThePhone() throws Exception {
        Intent intent = startRound();
        moveTo(44.0500, -123.0200);
        org.robolectric.android.controller.ActivityController<TaggingActivity> screen = Robolectric.buildActivity(TaggingActivity.class, intent).setup();
        TaggingActivity a = screen.get();
        moveTo(44.0500, -123.0200);
        assertTrue(texts(a).toString(), texts(a).containsAll(java.util.List.of("1", "Par 4", "372")));
        // a drive from the tee, then the approach where the player walked to
        tap(a.findViewById(R.id.add_shot));
        moveTo(44.0525, -123.0204);
        tap(a.findViewById(R.id.add_shot));
        assertEquals("2", ((android.widget.TextView) a.findViewById(R.id.txtscore)).getText().toString());
        press(a.findViewById(R.id.btnNext));
        settle(500);
        assertTrue(texts(a).toString(), texts(a).containsAll(java.util.List.of("2", "Par 3", "165")));

        runUploads();
        runUploads();
        JSONObject shots = new JSONObject(call("GET", "api/round/" + a.getRoundSession().getRoundMaster().getRoundId() + "/shot", null, session("alice"))).getJSONObject("shot");
        JSONArray hole1 = shots.getJSONArray(shots.keys().next());
        assertEquals(2, hole1.length());
        assertEquals(44.0525, hole1.getJSONObject(1).getDouble("latitude"), 1e-6);
        // a shot tapped with no club chosen carries the generic club (UserSession.CLUB_NAMES[39])
        assertEquals(40, hole1.getJSONObject(0).getInt("equipment_subtype_id"));
        screen.pause().stop().destroy();
    }

    /** A round started (startRound) and its screen opened with the phone on the first tee. */
    private TaggingActivity roundScreenOnTheTee() throws Exception {
        return roundScreenOnTheTee(startRound());
    }

    private TaggingActivity roundScreenOnTheTee(Intent intent) throws Exception {
        moveTo(44.0500, -123.0200);
        TaggingActivity a = Robolectric.buildActivity(TaggingActivity.class, intent).setup().get();
        moveTo(44.0500, -123.0200);
        return a;
    }

    /** Presses a view as a finger does (JobTest.press), then lets the screen answer. */
    private static void pressAndSettle(View v) throws Exception {
        press(v);
        settle(300);
    }

    @Test
    public void endingAndSigningAPhoneRoundUploadsItSigned() throws Exception {
        TaggingActivity a = roundScreenOnTheTee();
        tap(a.findViewById(R.id.add_shot));
        moveTo(44.0525, -123.0204);
        tap(a.findViewById(R.id.add_shot));
        // the round menu, its end page (the round's chart), then sign it private and left out of the stats
        pressAndSettle(a.findViewById(R.id.btn_playgolf_menu));
        pressAndSettle(find(a, "End round"));
        waitFor(() -> a.findViewById(R.id.btn_roundmenu_endround_two).isEnabled());
        assertEquals("2", ((android.widget.TextView) a.findViewById(R.id.txt_roundmenu_score)).getText().toString());
        pressAndSettle(a.findViewById(R.id.chk_roundmenu_public));
        pressAndSettle(a.findViewById(R.id.chk_roundmenu_stats));
        pressAndSettle(a.findViewById(R.id.btn_roundmenu_endround_two));
        runUploadService();
        waitFor(a::isFinishing);
        Intent summary = shadowOf(a).getNextStartedActivity();
        assertEquals(MyGamesDetailsView.class.getName(), summary.getComponent().getClassName());
        long id = summary.getLongExtra("PassedRoundId", 0);
        JSONObject round = new JSONObject(call("GET", "api/round/" + id, null, session("alice"))).getJSONObject("round").getJSONObject(String.valueOf(id));
        assertEquals(1, round.getInt("signed"));
        assertEquals(1, round.getInt("is_private"));
        assertEquals(1, round.getInt("exclude_from_stats"));
    }

    @Test
    public void twoRoundsPlayedOneAfterTheOtherAreUploadedAsTwoRounds() throws Exception {
        devices.DeviceStandIns.adapter(); // a phone with Bluetooth, as the start's: round setup hands its device to the medallion's keeper
        long[] ids = new long[2];
        for (int round = 0; round < 2; round++) {
            TaggingActivity a = roundScreenOnTheTee(round == 0 ? startRound() : setUpRound());
            for (int shot = 0; shot <= round; shot++) tap(a.findViewById(R.id.add_shot));
            pressAndSettle(a.findViewById(R.id.btn_playgolf_menu));
            pressAndSettle(find(a, "End round"));
            waitFor(() -> a.findViewById(R.id.btn_roundmenu_endround_two).isEnabled());
            pressAndSettle(a.findViewById(R.id.btn_roundmenu_endround_two));
            runUploadService();
            waitFor(a::isFinishing);
            ids[round] = shadowOf(a).getNextStartedActivity().getLongExtra("PassedRoundId", 0);
        }
        // each round has its own server round with its own strokes: one, then two
        for (int round = 0; round < 2; round++) {
            JSONObject shots = new JSONObject(call("GET", "api/round/" + ids[round] + "/shot", null, session("alice"))).getJSONObject("shot");
            assertEquals(1, shots.length());
            assertEquals(round + 1, shots.getJSONArray(shots.keys().next()).length());
        }
    }

    @Test
    public void aRoundEndedWithoutSigningIsListedInMyRoundsAmongTheUnsignedRounds() throws Exception {
        TaggingActivity a = roundScreenOnTheTee();
        tap(a.findViewById(R.id.add_shot));
        pressAndSettle(a.findViewById(R.id.btn_playgolf_menu));
        pressAndSettle(find(a, "End round"));
        pressAndSettle(find(a, "End without signing"));
        runUploadService();
        waitFor(a::isFinishing);
        // home opens on My Rounds (here in a plain host), whose button counts the unsigned round and opens their list
        assertEquals(R.id.txt_dialog_sign_skip, shadowOf(a).getNextStartedActivity().getIntExtra("redirect", 0));
        org.robolectric.android.controller.ActivityController<androidx.fragment.app.FragmentActivity> host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class);
        host.get().setTheme(R.style.AppTheme);
        androidx.fragment.app.FragmentActivity home = host.setup().get();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, unnamed.MyGamesFragment.newInstance()).commitNow();
        waitFor(() -> texts(home).contains("1 unsigned round"));
        press(home.findViewById(R.id.flipper_handle)); // the rounds panel opens
        press(home.findViewById(R.id.btnUnSignedRounds));
        UnsignedRoundList list = Robolectric.buildActivity(UnsignedRoundList.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(list).contains("Willow Creek Golf Club"));
        // a long press on its row shows its actions: the round, no longer in play, is edited, not resumed
        View row = list.findViewById(R.id.detailRL);
        row.performLongClick();
        assertTrue(row.findViewById(R.id.btnUnsignedGameMerge).isShown());
        assertEquals(list.getString(R.string.btn_round_edit), ((TextView) row.findViewById(R.id.btnUnsignedGameReview)).getText().toString());
        // its Merge opens the merge screen on the round, one stroke on the par 4 as the list shows it
        assertEquals("-3", ((TextView) row.findViewById(R.id.txt_sign_round_score)).getText().toString());
        press(row.findViewById(R.id.btnUnsignedGameMerge));
        MergeActivity merge = PlayJobsTest.next(list, MergeActivity.class);
        assertEquals("-3", ((TextView) merge.findViewById(R.id.ll_merge_master).findViewById(R.id.txt_sign_round_score)).getText().toString());
    }

    @Test
    public void theRoundMenusScorecardHelpAndDashboardKeepTheRound() throws Exception {
        TaggingActivity a = roundScreenOnTheTee();
        tap(a.findViewById(R.id.add_shot));
        pressAndSettle(a.findViewById(R.id.btn_playgolf_menu));
        // the scorecard of the round so far: one stroke on the par 4
        pressAndSettle(find(a, "Scorecard"));
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        ScorecardActivity card = Robolectric.buildActivity(ScorecardActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("-3", ((android.widget.TextView) card.findViewById(R.id.scorecardScoreTv)).getText().toString());
        assertTrue(texts(card).toString(), texts(card).containsAll(java.util.List.of("Alice", "1 HOLE")));
        pressAndSettle(find(a, "Help"));
        assertEquals(WebActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!a.isFinishing());
        // home's dashboard opens over the round, which stays unfinished for Play Golf to resume
        pressAndSettle(find(a, "Dashboard"));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertTrue(!a.getRoundSession().getRoundMaster().isFinished());
    }

    @Test
    public void puttsConfirmedOnTheGreenAreSavedWithTheHole() throws Exception {
        Intent intent = startRound();
        moveTo(44.0500, -123.0200);
        // the dialog asks the activity for its display, which a phone's activity has (Robolectric: activity contexts)
        System.setProperty("robolectric.createActivityContexts", "true");
        TaggingActivity a = Robolectric.buildActivity(TaggingActivity.class, intent).setup().get();
        System.clearProperty("robolectric.createActivityContexts");
        moveTo(a, 44.0500, -123.0200);
        tap(a.findViewById(R.id.add_shot));
        moveTo(a, 44.0525, -123.0204);
        tap(a.findViewById(R.id.add_shot));
        // the hole's green in the putts dialog: a putt tapped on it, then OK
        pressAndSettle(a.findViewById(R.id.tagging_edit_putt_shot));
        android.app.Dialog putts = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(putts.isShowing());
        View root = putts.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        settle(1000);
        View map = putts.findViewById(R.id.game_golf_map_view);
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f + 150, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f + 150, 0));
        settle(300);
        // a challenge round: the putts confirmed go to the challenge with the round's upload, as a putt shot's do
        long challenge = new JSONObject(call("POST", "api/challenge", new JSONObject().put("display_name", "Stroke Play Challenge").put("challenge_type", "individual")
                .put("start_utc_timestamp", "2020-01-01 00:00:00").put("end_utc_timestamp", "2099-01-01 00:00:00")
                .put("attribute_value", new JSONObject("{game_type:stroke_play}")).toString(), session("alice"))).getLong("id");
        org.melriria.game.data.model.RoundMaster master = a.getRoundSession().getRoundMaster();
        master.setChallengeId(challenge);
        a.getRoundSession().saveRoundMaster(master);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) ; // the shots' uploads: not run
        pressAndSettle(putts.findViewById(R.id.btn_ok));
        waitFor(() -> a.getRoundSession().getPuttShots(a.getRoundSession().getSelectedHoleIndex()).size() == 1);
        assertEquals(3, a.getRoundSession().getActiveShots(a.getRoundSession().getSelectedHoleIndex()).size());
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        runUploadService();
        assertTrue(a.getRoundSession().getRoundMaster().isRoundAddedToChallenge());
    }

    @Test
    public void shotsAreStillUploadedAfterThePuttsDialogIsLeftWithBack() throws Exception {
        Intent intent = startRound();
        moveTo(44.0500, -123.0200);
        System.setProperty("robolectric.createActivityContexts", "true");
        TaggingActivity a = Robolectric.buildActivity(TaggingActivity.class, intent).setup().get();
        System.clearProperty("robolectric.createActivityContexts");
        moveTo(a, 44.0500, -123.0200);
        tap(a.findViewById(R.id.add_shot));
        moveTo(a, 44.0525, -123.0204);
        tap(a.findViewById(R.id.add_shot));
        // the putts dialog opened, then closed with Back, nothing saved: the round's shots go up as before
        pressAndSettle(a.findViewById(R.id.tagging_edit_putt_shot));
        android.app.Dialog putts = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        putts.onBackPressed();
        settle(300);
        assertFalse(putts.isShowing());
        runUploads();
        runUploads();
        JSONObject shots = new JSONObject(call("GET", "api/round/" + a.getRoundSession().getRoundMaster().getRoundId() + "/shot", null, session("alice"))).getJSONObject("shot");
        assertEquals(2, shots.getJSONArray(shots.keys().next()).length());
    }

    @Test
    public void onlyARoundThatTheRoundScreenOpenedIsInPlay() throws Exception {
        Intent intent = startRound();
        // the round that the course's snapshot set up is no game yet: home's play tab offers to set one up, not to resume it
        assertFalse(unnamed.DatabaseManager.getInstance().isGameOn());
        Robolectric.buildActivity(TaggingActivity.class, intent).setup();
        assertTrue(unnamed.DatabaseManager.getInstance().isGameOn());
    }

    @Test
    public void wearSyncSendsTheHoleToTheWatch() throws Exception {
        Wearable.NETWORK.items.clear();
        TaggingActivity a = Robolectric.buildActivity(TaggingActivity.class, startRound()).setup().get();
        waitFor(() -> a.watchWrapper.isConnected());
        press(a.findViewById(R.id.btnNext));
        waitFor(() -> Wearable.NETWORK.items.containsKey("/game/wear") && Wearable.NETWORK.items.get("/game/wear").getInt(HoleViewData.HOLE_KEY) == 2);
        assertEquals(3, Wearable.NETWORK.items.get("/game/wear").getInt(HoleViewData.PAR_KEY));
    }

    @Test
    public void aiClubAdviceIsShownOnTheHole() throws Exception {
        Intent intent = startRound();
        // the course's AI data, as round setup fetches it for a Smart Caddie round
        NearByGolfCourse course = intent.getParcelableExtra("course");
        assertEquals(0, (int) background(() -> new unnamed.AiDataFetchTask(new unnamed.AsyncCallback() { }, "test").fetchAiData(course.scorecard)));
        moveTo(44.0500, -123.0200);
        TaggingActivity a = Robolectric.buildActivity(TaggingActivity.class, intent).setup().get();
        moveTo(44.0500, -123.0200);
        org.melriria.game.views.AIClubView advice = a.findViewById(R.id.add_ai_shot);
        waitFor(() -> advice.getAiHoleIndex().getValue0() > 0);
        assertTrue(advice.isShown());
    }
}
