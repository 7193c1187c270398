package org.melriria.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import devices.DeviceStandIns;
import devices.StandInMedallion;
import org.melriria.game.JobTest;
import org.melriria.game.R;
import org.melriria.game.data.model.NearByGolfCourse;
import org.melriria.game.data.model.TeesAttribute;
import org.melriria.game.data.model.RoundMaster;
import org.melriria.game.data.model.UpdateShotSave;
import unnamed.ActionRepository;
import unnamed.ConnectionManager;
import unnamed.CoordinateUtil;
import unnamed.CourseFetcher;
import unnamed.DatabaseManager;
import unnamed.DeviceStateManager;
import unnamed.GetPolygonsTask;
import unnamed.MedallionConnectAction;
import unnamed.MedallionConnectionKeeper;
import unnamed.MedallionFaultsAction;
import unnamed.ProMedallionDevice;
import unnamed.RoundMasterResult;
import unnamed.ShotListMap;
import unnamed.UserEquipmentFetcher;
import unnamed.UserSession;
import unnamed.ValidateShotsAction;

/** Playing a round with the Pro medallion (stubs/devices): its shots on the round screen, saved to the round and their places checked. */
@RunWith(RobolectricTestRunner.class)
public class PlayMedallionJobsTest extends DeviceScreens {
    private long driver;
    private StandInMedallion pro;

    @Before
    public void devices() throws Exception {
        // as Android does at the process start (Robolectric creates no provider of the manifest): the app's visibility
        // reaches the medallion's keeper; the lifecycle library's dispatcher would stay on the last test's application
        java.lang.reflect.Field once = Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
        once.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicBoolean) once.get(null)).set(false);
        Robolectric.setupContentProvider(androidx.lifecycle.ProcessLifecycleOwnerInitializer.class, "org.melriria.game.lifecycle-process");
        // a new process has no medallion action running (one cut off with the last test's connection stays registered)
        MedallionFaultsAction.activeDevices.clear();
        DeviceStandIns.reset();
        DeviceStandIns.installDefaults();
        pro = DeviceStandIns.medallions().get(0);
        signup("alice", "Alice", "Golfer");
        driver = new JSONObject(call("POST", "api/user_equipment", "{\"equipment_subtype_id\":1}", session("alice"))).getLong("id");
        login("alice");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The screens go, and with them their hold on the medallion's connection. */
    @After
    public void closeScreens() throws Exception {
        for (ActivityController<? extends Activity> c : opened) c.pause().stop().destroy();
        pass(200);
        // the keeper lets the connection go 30 s after the app is hidden (its screens gone)
        // (asked again each time: a stop asked for while it was between two connections is not kept)
        for (int i = 0; i < 8 && MedallionConnectionKeeper.getInstance().state.get() != MedallionConnectionKeeper.ConnectionState.NOT_CONNECTED; i++) {
            MedallionConnectionKeeper.getInstance().requestRefresh();
            pass(500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            pass(1000);
        }
        assertEquals(MedallionConnectionKeeper.ConnectionState.NOT_CONNECTED, MedallionConnectionKeeper.getInstance().state.get());
    }

    /** The Pro medallion as the setup wizard leaves it, with club tag 7 on the driver. */
    private ProMedallionDevice pairedPro() {
        ProMedallionDevice m = ProMedallionDevice.createAndStore(1234567, pro.address);
        m.updateDetails("MelriRia PRO", 1234567L, m.getModelNumber(), "0x30", "8.1.0", m.getHardwareRevision(), (byte) 87, m.getSoftwareRevision(), m.getManufacturer());
        m.addEquipment(7, driver, 1, DeviceStandIns.adapter().getRemoteDevice(DeviceStandIns.tags().get(0).address));
        ActionRepository.notifyDevicesChanged(); // as the wizard does once it stored them: the medallion's link (BLE) goes on
        return m;
    }

    /** Waits with the clock running too: the links and the actions take their steps later. */
    private static void until(Check check) throws Exception {
        for (int i = 0; i < 60 && !check.ok(); i++) pass(500);
        assertTrue(check.ok());
    }

    private static void untilWorking() throws Exception {
        until(() -> MedallionConnectionKeeper.getInstance().state.get() == MedallionConnectionKeeper.ConnectionState.WORKING);
    }

    /** A round on Willow Creek (course 11) as the play tab sets it up: the course, the round stored (GetPolygonsTask), the golf bag. */
    private static Object[] playRound() throws Exception {
        return background(() -> {
            NearByGolfCourse course = new CourseFetcher(11).call();
            HashMap<String, Object> p = new HashMap<>();
            p.put("course", course);
            p.put("scorecard", course.scorecard);
            return new Object[]{course, new GetPolygonsTask(p, "test", null).fetchAndSavePolygons(), new UserEquipmentFetcher(UserSession.getUserId()).call()};
        });
    }

    /** Round setup with the paired medallion (connected while the app shows) starts the medallion's round screen. */
    private RemyTaggingActivity roundScreen() throws Exception {
        ProMedallionDevice paired = pairedPro();
        Object[] got = playRound();
        Intent intent = RoundSetUpActivity.createIntent(RuntimeEnvironment.getApplication())
                .putExtra("club_data", (Parcelable) got[2]).putExtra("hole_no", 1)
                .putExtra("round_id", ((RoundMasterResult) got[1]).getRoundMaster().getPlayGolfRoundId()).putExtra("user_id", UserSession.getUserId())
                .putExtra("course", (Parcelable) got[0]).putExtra("tee_box", -1).putExtra("scorecard", (Parcelable) new TeesAttribute())
                .putExtra("med_state", ConnectionManager.ConnectionMode.BLE).putExtra("device", paired.getDevice());
        RoundSetUpActivity setup = open(RoundSetUpActivity.class, intent);
        untilWorking();
        press(setup.findViewById(R.id.btn_start_round));
        waitFor(() -> shadowOf(setup).peekNextStartedActivity() != null);
        Intent started = shadowOf(setup).getNextStartedActivity();
        assertEquals(RemyTaggingActivity.class.getName(), started.getComponent().getClassName());
        RemyTaggingActivity a = open(RemyTaggingActivity.class, started);
        untilWorking();
        return a;
    }

    private static ShotListMap shots(RemyTaggingActivity a) {
        return a.getRoundSession().loadShotsFromDb(a.getPlayGolfRoundId(), false, "test");
    }

    @Test
    public void theRoundScreenTakesTheMedallionsShots() throws Exception {
        RemyTaggingActivity a = roundScreen();
        pro.addShot(7, 1, System.currentTimeMillis() / 1000 + 5, 44.0500, -123.0200); // the drive, from the first tee
        waitFor(() -> shots(a).size() == 1);
        UpdateShotSave drive = shots(a).getAllShots().get(0);
        assertEquals(String.valueOf(driver), drive.tag_identifier); // the club of tag 7
        assertEquals(44.05, Double.parseDouble(drive.latitude), 1e-6);
    }

    @Test
    public void theRoundScreenTakesNoShotTwiceNorOneFromOutsideTheBagOrFromBeforeTheRound() throws Exception {
        RemyTaggingActivity a = roundScreen();
        long now = System.currentTimeMillis() / 1000;
        pro.addShot(8, 1, now + 5, 44.0500, -123.0200); // tag 8 is on no club of this bag
        pro.addShot(7, 11, now - 3600, 44.0500, -123.0200); // an hour before the round began
        pro.addShot(7, 12, now + 10, 44.0525, -123.0204);
        pro.addShot(7, 12, now + 10, 44.0525, -123.0204); // sent again
        until(() -> pro.shots.isEmpty() && shots(a).size() > 0); // each one confirmed
        pass(1500);
        assertEquals(1, shots(a).size());
        assertEquals(44.0525, Double.parseDouble(shots(a).getAllShots().get(0).latitude), 1e-6);
    }

    /**
     * The round menu ends the medallion's round: its shots on their hole give the score; once no shot has come for 20 s
     * the round (on the server since its first shot) is uploaded and signed, the medallion syncs, and the summary opens.
     */
    @Test
    public void theRoundMenuEndsAndSignsTheMedallionsRound() throws Exception {
        RemyTaggingActivity a = roundScreen();
        long now = System.currentTimeMillis() / 1000;
        pro.addShot(7, 1, now + 5, 44.0500, -123.0200); // the drive, from the first tee
        pro.addShot(7, 2, now + 10, 44.0525, -123.0204); // up the fairway
        until(() -> shots(a).size() == 2);
        until(() -> "2".equals(((android.widget.TextView) a.findViewById(R.id.txtscore)).getText().toString())); // the screen counts them
        press(a.findViewById(R.id.btn_playgolf_menu));
        pass(300);
        press(find(a, "End round"));
        until(() -> a.findViewById(R.id.btn_roundmenu_endround_two).isEnabled());
        assertEquals("2", ((android.widget.TextView) a.findViewById(R.id.txt_roundmenu_score)).getText().toString());
        press(a.findViewById(R.id.btn_roundmenu_endround_two)); // Sign round
        until(() -> shadowOf(a.getApplication()).peekNextStartedService() != null); // no shot for 20 s: the upload
        runUploadService();
        // the medallion syncs; the golfer lets it do so in the background
        List<android.view.View> inBackground = new ArrayList<>();
        until(() -> {
            List<android.view.View> dialog = new ArrayList<>();
            collect(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), dialog);
            dialog.stream().filter(v -> v instanceof android.widget.TextView && a.getString(R.string.button_do_in_background).contentEquals(((android.widget.TextView) v).getText()))
                    .forEach(inBackground::add);
            return !inBackground.isEmpty();
        });
        press(inBackground.get(0));
        until(a::isFinishing);

        Intent summary = shadowOf(a).getNextStartedActivity();
        assertEquals(MyGamesDetailsView.class.getName(), summary.getComponent().getClassName());
        long id = summary.getLongExtra("PassedRoundId", 0);
        assertEquals(1, new JSONObject(call("GET", "api/round/" + id, null, session("alice"))).getJSONObject("round").getJSONObject(String.valueOf(id)).getInt("signed"));
        JSONObject holes = new JSONObject(call("GET", "api/round/" + id + "/shot", null, session("alice"))).getJSONObject("shot");
        int count = 0;
        for (java.util.Iterator<String> hole = holes.keys(); hole.hasNext(); ) count += holes.getJSONArray(hole.next()).length();
        assertEquals(2, count); // each once
    }

    /** The medallion keeps the round that the round screen set (RemyTaggingActivity.onCreate), connected as the round screen connects it. */
    private RoundMaster medallionRound() throws Exception {
        ProMedallionDevice paired = pairedPro();
        RoundMaster round = ((RoundMasterResult) playRound()[1]).getRoundMaster();
        DeviceStateManager.getInstance().setRound(UserSession.getUserId(), round.getPlayGolfRoundId(), 1234567, -1, round.getPlayGolfRoundId());
        MedallionConnectionKeeper.getInstance().connect(paired.getDevice(), true, MedallionConnectAction.class);
        untilWorking();
        return round;
    }

    @Test
    public void aShotDuringTheRoundIsSavedToTheRoundOnTheServer() throws Exception {
        RoundMaster round = medallionRound();
        // the round's first upload gave it its server id (PlayGolfUploadedService.handleRoundCreatedResponse)
        long onServer = new JSONObject(call("POST", "api/round", "{\"scorecard_id\":1100}", session("alice"))).getLong("id");
        round.setRound_id(onServer);
        DatabaseManager.getInstance().saveRoundMaster(round);
        pro.addShot(7, 3, System.currentTimeMillis() / 1000 + 5, 44.0500, -123.0200);
        until(() -> new JSONObject(call("GET", "api/round/" + onServer + "/shot", null, session("alice"))).getJSONObject("shot").length() == 1);
        MedallionConnectionKeeper.getInstance().queueRemoveConnection(MedallionConnectAction.class);

        JSONObject shots = new JSONObject(call("GET", "api/round/" + onServer + "/shot", null, session("alice"))).getJSONObject("shot");
        JSONObject shot = shots.getJSONArray(shots.keys().next()).getJSONObject(0);
        assertEquals(driver, shot.getLong("user_equipment_id"));
        assertEquals(44.05, shot.getDouble("latitude"), 1e-6);
        assertTrue(pro.shots.isEmpty()); // confirmed to the medallion
    }

    @Test
    public void aShotWithoutAFixTakesItsPlaceFromTheMedallionsLocationRecords() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // a fix a minute from two minutes ago
        pro.files.put(StandInMedallion.FILE_LOCATION_DATA, StandInMedallion.trackway((now - 120) * 1000L, 44.0500, -123.0200, 9));
        medallionRound();
        pro.addShot(7, 2, now + 180, 0, 0); // no fix at the shot
        until(() -> !DeviceStateManager.getInstance().getNotHandledShots().isEmpty()
                && DeviceStateManager.getInstance().getNotHandledShots().get(0).isValidLocation());
        MedallionConnectionKeeper.getInstance().queueRemoveConnection(MedallionConnectAction.class);

        // the fix at the shot's time: the sixth, 5 minutes after the first
        CoordinateUtil shot = DeviceStateManager.getInstance().getNotHandledShots().get(0);
        assertEquals(44.0500 + 5 * 0.0004, shot.getLocation().latitude, 1e-6);
        assertEquals(-123.0200 + 5 * 0.0003, shot.getLocation().longitude, 1e-6);
    }

    @Test
    public void aShotWithoutAFixNorARecordAtItsTimeIsDropped() throws Exception {
        medallionRound(); // the medallion's records are of another day
        pro.addShot(7, 21, System.currentTimeMillis() / 1000 + 180, 0, 0);
        until(() -> !DeviceStateManager.getInstance().getNotHandledShots().isEmpty());
        until(() -> DeviceStateManager.getInstance().getNotHandledShots().isEmpty() && ValidateShotsAction.activeKeys.isEmpty());
        MedallionConnectionKeeper.getInstance().queueRemoveConnection(MedallionConnectAction.class);
    }
}
