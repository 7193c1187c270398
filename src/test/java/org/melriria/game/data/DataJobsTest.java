/*
 * Drives the app's background work against the BackendServer that JobTest starts. The work covered
 * is rounds recorded in the app's database and pushed by SyncEngineService and
 * PlayGolfUploadedService, plus weather, nearby courses, Firebase pushes, the log upload and
 * offline medallion shots. Each test sets device state through Robolectric shadows (active
 * network, location, permissions) and then plays the platform's part by hand. It takes jobs the
 * app left with JobScheduler, or service intents it started, and runs them, sending blocking calls
 * through JobTest.background while the main looper is idled. Results are read back from the
 * backend's HTTP API, the app's Room tables, notifications and views.
 */
package org.melriria.game.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melriria.game.JobTest;
import org.melriria.game.async.SubmitRoundAsync;
import org.melriria.game.data.model.Challenge;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.NearByGolfCourse;
import org.melriria.game.data.model.NotificationChannel;
import org.melriria.game.data.model.PinPositionAPI;
import org.melriria.game.data.model.RoundMaster;
import org.melriria.game.data.model.UpdateShotSave;
import org.melriria.game.data.room.GygDatabase;
import org.melriria.game.data.service.GCMDeleteService;
import org.melriria.game.data.service.GetNearByGolfCourses;
import org.melriria.game.data.service.MyInstanceIDListenerService;
import org.melriria.game.data.service.PlayGolfUploadedService;
import org.melriria.game.data.service.SyncEngineService;
import org.melriria.game.data.service.UploadLogsJobService;
import org.melriria.game.data.service.WeatherService;
import org.melriria.game.ui.MainActivity;
import org.melriria.game.ui.SearchActivity;
import org.melriria.game.util.nougat.connectivity.emulate.ConnectivityEmulateJobService;
import org.melriria.game.views.weather.WeatherView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import unnamed.CoordinateUtil;
import unnamed.CourseFetcher;
import unnamed.DatabaseManager;
import unnamed.GetPolygonsTask;
import unnamed.LogSender;
import unnamed.RoundSessionManager;
import unnamed.SaveShotAction;
import unnamed.ShotListMap;
import unnamed.StorageUtils;
import unnamed.UserSession;
import unnamed.WeatherSample;

/** The data jobs (round upload and sync, weather, nearby courses, push messages, logs) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest extends JobTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * signup creates the account on the backend; login goes through ServerApi, so UserSession
     * holds the session that the app's jobs use.
     */
    private void aliceLoggedIn() throws Exception {
        signup("alice", "Alice", "Green");
        login("alice");
    }

    /** A round on Willow Creek (course 11), set up as the play screen sets it up (GetPolygonsTask), stored in the app's database. */
    private RoundMaster startRound() throws Exception {
        // Runs off the main thread because these are blocking app calls to the backend whose
        // answers need the main looper idled.
        return background(() -> {
            NearByGolfCourse course = new CourseFetcher(11).call();
            HashMap<String, Object> p = new HashMap<>();
            p.put("course", course);
            p.put("scorecard", course.scorecard);
            // The round stored here is what later DatabaseManager.getInstance() calls, such as
            // addNewShotIntoDb and getRoundMaster, act on.
            return new GetPolygonsTask(p, "test", null).fetchAndSavePolygons().getRoundMaster();
        });
    }

    /** A shot tapped on the map: a club (subtype) at a place on a hole. */
    private static UpdateShotSave shot(long uuid, int hole, double lat, double lng, long subtype, String time) {
        UpdateShotSave s = new UpdateShotSave();
        s.uuid = String.valueOf(uuid);
        // Derived from the uuid: uuid 2 gives "m21", so each shot built here has a distinct
        // identifier.
        s.uniqueIdentifier = "m" + uuid + "1";
        s.hole_no = hole;
        s.localHoleIndex = ShotListMap.packPair(hole, 0);
        s.latitude = String.valueOf(lat);
        s.longitude = String.valueOf(lng);
        // No equipment entry is named; the club is carried only by equipment_subtype_id.
        s.user_equipment_id = -1;
        s.equipment_subtype_id = subtype;
        s.tag_label = "";
        s.shot_utc_timestamp = time;
        // The uuid doubles as sequence number and ordering rank, so shots 1, 2, 3 are ordered as
        // numbered.
        s.shot_round_sequence_number = s.shot_ordering_rank = uuid;
        return s;
    }

    /** The app's pending job of this id, which waits for a network, as the job scheduler hands it to its service. */
    private static JobParameters pendingJob(int id) {
        // getPendingJob answers null when the app has not scheduled this id, so the next line then
        // fails with a NullPointerException.
        JobInfo job = ((JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(id);
        // The job must wait for a connection; that is why the tests run it by hand only after
        // setting the network they want.
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        // Only the job id and extras are filled in; every other argument is null, 0 or false.
        return new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null);
    }

    /** Runs the sync job that the app scheduled at its start, as the job scheduler does once a network is there. */
    private void runScheduledSync() {
        // Id 0 is the sync job the app schedules at startup. Calling onStartJob directly leaves
        // any upload intents the service starts in the started-service queue that runUploads
        // drains.
        Robolectric.setupService(SyncEngineService.class).onStartJob(pendingJob(0));
    }

    /** Runs the upload service intents the app started, one at a time as Android does, until none is left. */
    private int runUploads() throws Exception {
        // Capped at 40 runs, so a service that keeps starting itself cannot loop forever. The
        // count lets a test assert that nothing was started, as the offline step below does.
        int runs = 0;
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null && runs < 40; runs++) {
            Intent intent = i;
            // A fresh service instance per intent, unlike JobTest.runUploadService, which reuses
            // one instance and destroys it at the end.
            PlayGolfUploadedService s = Robolectric.buildService(PlayGolfUploadedService.class, intent).create().get();
            background(() -> {
                s.onHandleIntent(intent);
                return null;
            });
        }
        return runs;
    }

    /** The round as the stand-in holds it: its pins, and its shots by temp id. */
    private JSONObject serverRound(long roundId) throws Exception {
        // session("alice") logs in afresh through api/login, so this read doesn't depend on the
        // app's UserSession.
        JSONObject details = new JSONObject(call("GET", "api/round/" + roundId + "/shot", null, session("alice")));
        JSONObject byHole = details.getJSONObject("shot"), shots = new JSONObject();
        for (java.util.Iterator<String> k = byHole.keys(); k.hasNext(); ) {
            JSONArray a = byHole.getJSONArray(k.next());
            // Flattened across holes and keyed by temp_id, which carries the uuid the app gave
            // each shot, so "1", "2" and "3" address the shots built by shot().
            for (int i = 0; i < a.length(); i++) shots.put(a.getJSONObject(i).getString("temp_id"), a.getJSONObject(i));
        }
        // Returns the round's own object with the flattened shots added under "shots"; its other
        // fields, such as pin_position, are left as the backend sent them.
        return details.getJSONObject("round").getJSONObject(String.valueOf(roundId)).put("shots", shots);
    }

    @Test
    public void aRoundPlayedOnThePhoneIsUploadedOnceTheNetworkIsThere() throws Exception {
        aliceLoggedIn();
        RoundMaster round = startRound();
        DatabaseManager session = DatabaseManager.getInstance();
        session.addNewShotIntoDb(shot(1, 1, 44.05, -123.02, 1, "2026-05-01 10:00:00"), false, null, null, false);
        session.addNewShotIntoDb(shot(2, 1, 44.0525, -123.0204, 19, "2026-05-01 10:03:00"), false, null, null, false);
        // Two shots on hole 1 and one on hole 2, which the hole_id comparisons below rely on.
        session.addNewShotIntoDb(shot(3, 2, 44.0538, -123.0212, 19, "2026-05-01 10:12:00"), false, null, null, false);

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // The current network info is kept so it can be restored; null makes the sync see no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        runScheduledSync();
        // Offline, the sync starts no upload intent at all, so zero runs.
        assertEquals(0, runUploads());

        shadowOf(cm).setActiveNetworkInfo(network);
        runScheduledSync();
        runUploads();
        // Read after the upload, because serverRound needs the id under which the backend holds
        // the round.
        long roundId = session.getRoundMaster().getRoundId();
        JSONObject shots = serverRound(roundId).getJSONObject("shots");
        assertEquals(3, shots.length());
        // Shots 1 and 2 share hole 1 and shot 3 is on hole 2, so the upload must map local hole
        // numbers to the backend's hole ids consistently.
        assertTrue(shots.getJSONObject("2").getLong("hole_id") == shots.getJSONObject("1").getLong("hole_id"));
        assertTrue(shots.getJSONObject("3").getLong("hole_id") != shots.getJSONObject("1").getLong("hole_id"));

        // the second shot moved, the third deleted and the first hole's pin moved, as the round screen does
        background(() -> {
            for (UpdateShotSave s : session.loadShotsFromDb(round.getPlayGolfRoundId(), true, "test").getAllShots()) {
                if (s.uuid.equals("2")) s.latitude = "44.0527";
                s.removed = s.uuid.equals("3");
                // Every shot except shot 1 is marked as needing an edit, the removed shot 3
                // included, so the next sync has changes to send.
                if (!s.uuid.equals("1")) s.setEditNeeded("test");
            }
            session.saveShots(session.loadShotsFromDb(round.getPlayGolfRoundId(), true, "test"), round.getPlayGolfRoundId(), RoundSessionManager.ShotSaveType.NONE);
            PinPositionAPI pins = session.getPinPositionApi();
            // USER_DEFINED marks the pin as placed by hand; the backend is then expected to hold
            // the new pin latitude.
            pins.getPinPosition(1).setLocation(new LatLng(44.0534, -123.0206), PinPositionAPI.USER_DEFINED);
            session.savePinPositionApi(pins);
            return null;
        });
        // A second sync pass sends the edits. The backend must end with two shots, shot 2 at its
        // new latitude, and the moved pin.
        runScheduledSync();
        runUploads();
        JSONObject held = serverRound(roundId);
        assertEquals(2, held.getJSONObject("shots").length());
        assertEquals("44.0527", held.getJSONObject("shots").getJSONObject("2").getString("latitude"));
        assertEquals("44.0534", held.getJSONObject("pin_position").getJSONObject("1101").getString("latitude"));
    }

    @Test
    public void weatherForTheCourseIsFetchedStoredAndShown() throws Exception {
        aliceLoggedIn();
        startRound();
        Intent intent = new Intent(app(), WeatherService.class);
        WeatherService service = Robolectric.buildService(WeatherService.class, intent).create().get();
        background(() -> {
            // Called directly on a created service and off the main thread, as an IntentService's
            // worker would run it.
            service.onHandleIntent(intent);
            return null;
        });
        LatLng course = DatabaseManager.getInstance().getNearByGolfCourse().getLatLng();
        // The expected summary comes from the backend's own weather endpoint at the course's
        // coordinates, so the test holds no fixed text.
        JSONObject now = new JSONObject(call("GET", "api/ai/weather?lat=" + course.latitude + "&lng=" + course.longitude, null, session("alice")))
                .getJSONObject("data").getJSONObject("currently");
        // Reads back the sample the service stored, using the current time truncated to the hour
        // as the query bound.
        WeatherSample stored = background(() -> GygDatabase.getInstance().weatherDao().queryBefore(WeatherSample.truncateToHour(System.currentTimeMillis())));
        assertEquals(now.getString("summary"), stored.getSummary());

        // the round screen's weather panel, opened on its first tab
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare Activity hosts the view, so WeatherView is exercised without the round screen
        // around it.
        FrameLayout container = new FrameLayout(a);
        a.setContentView(container);
        WeatherView view = new WeatherView(a);
        container.addView(view);
        view.show(0);
        // The panel fills its text asynchronously; waitFor idles the main looper between checks
        // until the text appears.
        waitFor(() -> view.txtSummary.getText().length() > 0);
        assertEquals(stored.getSummary(), view.txtSummary.getText().toString());
    }

    @Test
    public void nearbyCoursesFromTheCurrentLocationReachTheCourseSearch() throws Exception {
        aliceLoggedIn();
        // Permission and a GPS fix are set before the activity starts, because the search starts
        // the nearby service during setup.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(44.051);
        here.setLongitude(-123.021);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        // the play tab's course search, which starts the nearby service and listens for its answer
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class, SearchActivity.createIntent(app(), Enums.Search.PLAY_GOLF)).setup().get();
        // The service intent the activity started is checked by class, then run by hand with
        // startCommand, as Android would run it.
        Intent started = shadowOf(a).getNextStartedService();
        assertEquals(GetNearByGolfCourses.class.getName(), started.getComponent().getClassName());
        GetNearByGolfCourses service = Robolectric.buildService(GetNearByGolfCourses.class, started).create().startCommand(0, 1).get();
        // waitFor idles the main looper, which delivers the service's answer to the listening
        // activity, until the course name is shown.
        waitFor(() -> texts(a).contains("Willow Creek Golf Club"));
        // the fetch done, the service stops itself
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** A push as Firebase delivers it: the data extras in an intent to the app's messaging service. */
    private void push(String message, String url) {
        // Firebase's messaging action, sent straight to the service class; the extras carry the
        // data payload, with "avatar" as the string "null".
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app(), MyInstanceIDListenerService.class)
                .putExtra("from", "server").putExtra("message", message).putExtra("url", url).putExtra("avatar", "null");
        Robolectric.buildService(MyInstanceIDListenerService.class, intent).create().startCommand(0, 1);
    }

    /** Runs the services the app started of the given class, as Android does. */
    private void runStarted(Class<? extends android.app.IntentService> type) throws Exception {
        // peek comes first, so a queued intent for another class stays queued. The loop stops at
        // the first intent of a different class, even if matching ones follow it.
        for (Intent i; (i = shadowOf(app()).peekNextStartedService()) != null && i.getComponent().getClassName().equals(type.getName()); ) {
            Intent intent = shadowOf(app()).getNextStartedService();
            android.app.IntentService service = Robolectric.buildService(type, intent).create().get();
            // getMethod returns only public methods, so each class passed here must make
            // onHandleIntent public. Reflection keeps the helper usable for any such class.
            java.lang.reflect.Method handle = type.getMethod("onHandleIntent", Intent.class);
            handle.invoke(service, intent);
        }
    }

    @Test
    public void aChallengeInvitePushBecomesANotificationThatCanBeAcceptedOrDismissed() throws Exception {
        signup("bob", "Bob", "Brown");
        long alice = signup("alice", "Alice", "Green");
        String bob = session("bob");
        long challenge = new JSONObject(call("POST", "api/challenge", new JSONObject().put("display_name", "Spring Cup").put("status", 1)
                .put("start_utc_timestamp", "2020-01-01 00:00:00").put("end_utc_timestamp", "2099-01-01 00:00:00").toString(), bob)).getLong("id");
        // Bob creates the challenge and invites Alice through the backend before she logs in, so
        // the app learns of it only from the push.
        call("POST", "api/challenge/" + challenge + "/invite", new JSONObject().put("user_id", new JSONArray().put(alice)).toString(), bob);
        login("alice");

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        push("Bob Brown has challenged you to a challenge: Spring Cup", "/challenge/" + challenge);
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        android.app.Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(NotificationChannel.INVITED.getChannelId(app()), shown.getChannelId());
        // Two actions: index 0 accepts and index 1 dismisses, as the checks below show.
        assertEquals(2, shown.actions.length);

        shown.actions[0].actionIntent.send();
        // The PendingIntent is delivered on the main looper, so it is settled before the
        // started-activity queue is read.
        settle(100);
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(8, opened.getIntExtra("redirect", 0));
        assertTrue(opened.getBooleanExtra("invite_accepted", false));
        assertEquals(challenge, ((Challenge) opened.getParcelableExtra("challenge")).id);
        // Runs the GCMDeleteService intents the action started; afterwards no notification may
        // remain.
        runStarted(GCMDeleteService.class);
        assertEquals(0, shadowOf(nm).size());

        push("Bob Brown has challenged you to a challenge: Spring Cup", "/challenge/" + challenge);
        waitFor(() -> shadowOf(nm).size() == 1);
        shadowOf(nm).getAllNotifications().get(0).actions[1].actionIntent.send();
        settle(100);
        // Dismissing opens no activity.
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
        runStarted(GCMDeleteService.class);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void aPushAboutALiveChallengeTheUserPlaysIsPosted() throws Exception {
        long bob = signup("bob", "Bob", "Brown");
        signup("alice", "Alice", "Green");
        String alice = session("alice");
        long challenge = new JSONObject(call("POST", "api/challenge", new JSONObject().put("display_name", "Spring Cup").put("status", 1)
                .put("start_utc_timestamp", "2020-01-01 00:00:00").put("end_utc_timestamp", "2099-01-01 00:00:00")
                .put("attribute_value", new JSONObject().put("game_type", "stroke_play")).toString(), alice)).getLong("id");
        // Bob is added directly as a player rather than invited, so the push concerns a challenge
        // he plays.
        call("POST", "api/challenge/" + challenge + "/user", new JSONObject().put("user_id", new JSONArray().put(bob)).toString(), alice);
        login("bob");

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        push("Alice Green joined a challenge", "/challenge/" + challenge);
        waitFor(() -> shadowOf(nm).size() == 1);
        // The posted text names the challenge, "Spring Cup", which the push text lacks, so the app
        // must have found the challenge from the url before posting.
        assertEquals("Alice Green joined Spring Cup challenge", shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void theAppLogsAreUploadedByTheUploadJob() throws Exception {
        aliceLoggedIn();
        // an earlier day's app log, past the 10 MB from which logs are sent
        File logs = StorageUtils.getLogDir(app());
        File old = new File(logs, "20260101_01_app.log");
        byte[] megabyte = new byte[1 << 20];
        java.util.Arrays.fill(megabyte, (byte) 'x');
        try (FileOutputStream out = new FileOutputStream(old)) {
            // Ten writes of 1 MiB (1 << 20 bytes) give 10,485,760 bytes.
            for (int i = 0; i < 10; i++) out.write(megabyte);
        }
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set explicitly instead of the default network info the
        // other tests keep.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        LogSender.send(); // as the login screen does on entering the app
        UploadLogsJobService job = Robolectric.setupService(UploadLogsJobService.class);
        // Id 1 is the log upload job; if LogSender.send scheduled nothing, pendingJob fails here.
        job.onStartJob(pendingJob(1));
        // The job works asynchronously; waitFor idles the main looper until the job reports itself
        // finished.
        waitFor(() -> shadowOf(job).getIsJobFinished());
        // the logs went into a zip, which is deleted once the server took it
        waitFor(() -> logs.list((dir, name) -> name.endsWith(".zip") || name.equals(old.getName())).length == 0);
    }

    @Test
    public void aMedallionShotTakenOfflineIsSavedWhenTheNetworkComesBack() throws Exception {
        aliceLoggedIn();
        // A round with no holes is created on the backend directly, so the medallion shot is the
        // only one it can hold.
        long round = new JSONObject(call("POST", "api/round", new JSONObject().put("scorecard_id", 1100).toString(), UserSession.sessionId)).getLong("id");
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        // a shot on the second hole, as the medallion connection hands it on
        CoordinateUtil shot = new CoordinateUtil(new JSONObject().put("tag_id", 7).put("shot_id", 1).put("timestamp", System.currentTimeMillis())
                .put("latitude", 44.0539).put("longitude", -123.0213));
        SaveShotAction save = new SaveShotAction(null, shot, UserSession.getUserId(), round, 0, 19, 5, UserSession.sessionId);
        save.submit();
        // settle gives the offline save attempt time on the main looper. The backend must still
        // hold no shots, so the save was kept rather than sent.
        settle(500);
        assertEquals(0, serverRound(round).getJSONObject("shots").length());

        // the network is back: the connectivity job the app scheduled at its start tells the receiver
        shadowOf(cm).setActiveNetworkInfo(network);
        // The same connectivity job id the next test uses; onStartJob here is what sends the kept
        // shot.
        Robolectric.setupService(ConnectivityEmulateJobService.class).onStartJob(pendingJob(290567263));
        // Polled because the resend happens off the test thread. The shot is found by the save's
        // UUID, which the backend keeps as temp_id.
        waitFor(() -> serverRound(round).getJSONObject("shots").has(save.UUID));
        JSONObject details = new JSONObject(call("GET", "api/round/" + round + "/shot", null, UserSession.sessionId));
        long hole = serverRound(round).getJSONObject("shots").getJSONObject(save.UUID).getLong("hole_id");
        // The shot's hole_id is looked up in the round's hole map, and it must be hole number 2.
        assertEquals(2, details.getJSONObject("hole").getJSONObject(String.valueOf(hole)).getInt("holeno"));
    }

    @Test
    public void theConnectivityJobHoldsOnUntilTheNetworkGoesAndThenWaitsForItAgain() throws Exception {
        JobScheduler scheduler = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobParameters params = pendingJob(290567263);
        ConnectivityEmulateJobService job = Robolectric.setupService(ConnectivityEmulateJobService.class);
        // true means the job keeps running after onStartJob returns.
        assertTrue(job.onStartJob(params));
        // the job scheduler stops a job that still runs once its network goes: the job tells the receiver and waits for the next network
        if (!shadowOf(job).getIsJobFinished()) job.onStopJob(params);
        // The follow-up job, one id past the connectivity job, must be pending and again wait for
        // any network.
        assertEquals(JobInfo.NETWORK_TYPE_ANY, scheduler.getPendingJob(290567264).getNetworkType());
    }

    @Test
    public void roundsFinishedOfflineAreEachUploadedWithTheirOwnShots() throws Exception {
        aliceLoggedIn();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        DatabaseManager session = DatabaseManager.getInstance();
        // The network is restored at the start of each pass so startRound can fetch the course,
        // then cut before the round is submitted.
        for (int r = 0; r < 2; r++) {
            shadowOf(cm).setActiveNetworkInfo(network);
            startRound();
            // Uuids 10*r+1 and 10*r+2 give shots 1 and 2 for the first round and 11 and 12 for the
            // second, each round on its own day (r + 1).
            session.addNewShotIntoDb(shot(10 * r + 1, 1, 44.05, -123.02, 1, "2026-05-0" + (r + 1) + " 10:00:00"), false, null, null, false);
            session.addNewShotIntoDb(shot(10 * r + 2, 1, 44.0525, -123.0204, 19, "2026-05-0" + (r + 1) + " 10:03:00"), false, null, null, false);
            // the round is submitted without a network: it is kept for the background sync
            shadowOf(cm).setActiveNetworkInfo(null);
            // doInBackground is called directly on a worker thread; SYNC is the result for a round
            // kept for the background sync.
            assertEquals(SubmitRoundAsync.RoundResult.SYNC, background(() -> new SubmitRoundAsync(0, false, false, "test", null).doInBackground(session)));
        }
        shadowOf(cm).setActiveNetworkInfo(network);
        runScheduledSync();
        runUploads();
        // signed=0 lists unsigned rounds; both uploaded rounds must appear there.
        JSONArray rounds = new JSONObject(call("GET", "api/round?signed=0", null, UserSession.sessionId)).getJSONArray("objects");
        assertEquals(2, rounds.length());
        java.util.Set<String> first = new java.util.TreeSet<>(), second = new java.util.TreeSet<>();
        for (java.util.Iterator<String> k = serverRound(rounds.getJSONObject(0).getLong("id")).getJSONObject("shots").keys(); k.hasNext(); ) first.add(k.next());
        for (java.util.Iterator<String> k = serverRound(rounds.getJSONObject(1).getLong("id")).getJSONObject("shots").keys(); k.hasNext(); ) second.add(k.next());
        // Compared as a set of sets, so the order in which the backend lists the rounds doesn't
        // matter, only that each round holds exactly its own two shots.
        assertEquals(java.util.Set.of(java.util.Set.of("1", "2"), java.util.Set.of("11", "12")), java.util.Set.of(first, second));
    }
}
