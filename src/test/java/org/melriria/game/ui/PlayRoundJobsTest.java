package org.melriria.game.ui;

import static org.junit.Assert.assertEquals;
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
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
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
        screen.pause().stop().destroy();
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
