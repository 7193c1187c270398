package org.melriria.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import devices.DeviceStandIns;
import devices.StandInMedallion;
import devices.StandInTag;
import org.melriria.game.JobTest;
import org.melriria.game.R;
import org.melriria.game.ui.base.QRCodeCaptureActivity;
import org.melriria.game.ui.remy.settings.DeviceSettingsActivity;
import org.melriria.game.ui.remy.setup.pro.ProSetupActivity;
import unnamed.ActionRepository;
import unnamed.ConnectOptions;
import unnamed.LogsUploadAction;
import unnamed.MedallionConnectAction;
import unnamed.MedallionConnectionKeeper;
import unnamed.MedallionFaultsAction;
import unnamed.TrackwayDownloadAction;
import unnamed.UserSession;
import unnamed.ProMedallionDevice;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

/** The device jobs with the stand-in medallions, club tags and GPS device (stubs/devices) in reach. */
@RunWith(RobolectricTestRunner.class)
public class DevicesJobsTest extends DeviceScreens {
    /**
     * The id the backend gave the equipment of subtype 1; the wizard pairs tag 7 with it, and the
     * checks expect it both on the medallion and in the backend's bag.
     */
    private long driver;

    @Before
    public void devices() throws Exception {
        // a new process has no medallion action running (one cut off with the last test's connection stays registered)
        MedallionFaultsAction.activeDevices.clear();
        DeviceStandIns.reset();
        DeviceStandIns.installDefaults();
        signup("alice", "Alice", "Golfer");
        // The API session for the calls below, taken before login.
        String session = session("alice");
        // The POST answers with the new equipment's JSON, whose id is kept.
        driver = new JSONObject(call("POST", "api/user_equipment", "{\"equipment_subtype_id\":1}", session)).getLong("id");
        // A second piece of equipment, whose id is not kept.
        call("POST", "api/user_equipment", "{\"equipment_subtype_id\":25}", session);
        login("alice");
    }

    /** The screens go, and with them their hold on the medallion's connection (it would live on into the next tests). */
    @After
    public void closeScreens() throws Exception {
        closeScreensAndLetTheMedallionGo();
    }

    /**
     * Returns an empty list when no dialog is showing, and then clickInDialog throws.
     */
    private static List<View> dialogViews() {
        List<View> all = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), all);
        return all;
    }

    private static void clickInDialog(String text) {
        // Only a visible TextView whose text equals the given text exactly is pressed; the first
        // such view wins.
        for (View v : dialogViews()) if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            press(v);
            return;
        }
        throw new AssertionError("no " + text + " in the dialog");
    }

    /**
     * Presses the button found by its text, then leaves 300 ms for the next step to show.
     */
    private static void next(Activity a, String button) throws InterruptedException {
        press(find(a, button));
        pass(300);
    }

    @Test
    public void proWizardWithoutQrCodePairsAClubTagAndTheMedallion() throws Exception {
        Activity a = open(ProSetupActivity.class, ProSetupActivity.createIntent(RuntimeEnvironment.getApplication()));
        // The first step is skipped, then the wizard continues without the QR code.
        next(a, a.getString(R.string.button_skip));
        next(a, a.getString(R.string.setup_skip_qr_continue));
        next(a, "Next");
        next(a, "Next");
        clickInDialog(a.getString(R.string.button_ok_caps)); // the golf bag welcome
        press((View) find(a, "D").getParent()); // the driver
        pass(300);
        StandInTag tag = DeviceStandIns.tags().get(0);
        // A double tap is the tag's pairing signal; the wizard pairs the tag heard with the chosen
        // driver.
        DeviceStandIns.advertise(tag, tag.doubleTap());
        pass(1000);
        press(a.findViewById(R.id.remy_circle_image_view_two)); // on with the paired club
        pass(300);
        next(a, "Next");
        next(a, "Next");
        StandInMedallion pro = DeviceStandIns.medallions().get(0);
        // The medallion advertises while the wizard's list dialog is open, so it becomes row 0.
        DeviceStandIns.advertise(pro);
        pass(500);
        ListView medallions = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        medallions.performItemClick(null, 0, 0);
        // Leaves time to connect, write the paired tag and read the medallion's details.
        pass(3000);
        clickInDialog(a.getString(R.string.finish));
        pass(300);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(Long.valueOf(driver), pro.pairedTags.get(7L));
        // The firmware revision read during pairing is stored with the medallion.
        assertEquals("8.1.0", ProMedallionDevice.findById(1234567).getFirmwareRev());
        JSONObject bag = new JSONObject(call("GET", "api/user_tag_user_equipment", null, session("alice")));
        // The backend links a tag to the driver's equipment.
        assertTrue(bag.toString(), bag.toString().contains("\"user_equipment_id\":" + driver));
    }

    /** The scanner the wizard opened reads the text (null: the golfer leaves it) and hands it back as its result. */
    private static void scan(Activity a, String text) throws InterruptedException {
        // Takes the scanner request off the shadow queue and checks that it was
        // QRCodeCaptureActivity that the wizard started.
        ShadowActivity.IntentForResult scanner = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(QRCodeCaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        // Builds the result intent as the zxing CaptureManager does for a read QR code; with no
        // text there is no intent and the result is RESULT_CANCELED.
        Intent read = text == null ? null : CaptureManager.resultIntent(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null), null);
        shadowOf(a).receiveResult(scanner.intent, text == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, read);
        pass(300);
    }

    /** The medallion's QR code names it and its tag 7: a cancelled scan asks to skip, the code read pairs tag 7 alone and the medallion named. */
    @Test
    public void proWizardReadsTheMedallionsQrCode() throws Exception {
        // The camera permission is granted so that the wizard starts the scanner rather than
        // skipping it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Activity a = open(ProSetupActivity.class, ProSetupActivity.createIntent(RuntimeEnvironment.getApplication()));
        next(a, "Next");
        next(a, "Next");
        // The first scan is cancelled, and the wizard then offers to read again or skip.
        scan(a, null);
        next(a, a.getString(R.string.setup_skip_qr_read));
        scan(a, "$1234567,#7");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // "ready for the tags" goes by itself
        next(a, "Next");
        next(a, "Next");
        clickInDialog(a.getString(R.string.button_ok_caps)); // the golf bag welcome
        press((View) find(a, "D").getParent()); // the driver
        pass(300);
        // A tag the code did not name double-taps first, then tag 7; only the named tag may be
        // paired.
        for (StandInTag tag : new StandInTag[]{DeviceStandIns.tags().get(1), DeviceStandIns.tags().get(0)}) {
            DeviceStandIns.advertise(tag, tag.doubleTap());
            pass(1000);
        }
        press(a.findViewById(R.id.remy_circle_image_view_two));
        pass(300);
        next(a, "Next");
        next(a, "Next");
        StandInMedallion pro = DeviceStandIns.medallions().get(0);
        DeviceStandIns.advertise(pro); // chosen as the code named it
        pass(3000);
        clickInDialog(a.getString(R.string.finish));
        pass(300);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(Long.valueOf(driver), pro.pairedTags.get(7L));
        // The other tag, key 8, was heard but not paired.
        assertFalse(pro.pairedTags.containsKey(8L));
        assertEquals("8.1.0", ProMedallionDevice.findById(1234567).getFirmwareRev());
    }

    /** The Pro medallion as the setup wizard leaves it: stored with its versions and battery. */
    private static ProMedallionDevice pairedPro() {
        ProMedallionDevice m = ProMedallionDevice.createAndStore(1234567, "C0:FF:EE:00:00:01");
        // Hardware "0x30" here is what the settings are expected to show next to the firmware.
        m.updateDetails("MelriRia PRO", 1234567L, m.getModelNumber(), "0x30", "8.1.0", m.getHardwareRevision(), (byte) 87, m.getSoftwareRevision(), m.getManufacturer());
        return m;
    }

    @Test
    public void deviceSettingsShowTheMedallionsFirmwareAndTheBatteryItNotifies() throws Exception {
        ProMedallionDevice paired = pairedPro();
        Activity a = open(DeviceSettingsActivity.class,
                DeviceSettingsActivity.createIntent(RuntimeEnvironment.getApplication(), paired.getDevice(), false, false, false));
        // Leaves time for the settings to connect and read the medallion's details.
        pass(1000);
        DeviceStandIns.medallions().get(0).setBatteryLevel(64);
        pass(500);
        List<String> texts = texts(a);
        assertTrue(texts.toString(), texts.contains(a.getString(R.string.medallion_settings_number, 1234567L)));
        assertTrue(texts.toString(), texts.contains(a.getString(R.string.medallion_settings_firmware, "8.1.0", "0x30")));
        assertTrue(texts.toString(), texts.contains(a.getString(R.string.medallion_settings_battery, 64)));
    }

    @Test
    public void roundEndDownloadsTheMedallionsTrackwayAndUploadsItToTheRound() throws Exception {
        ProMedallionDevice paired = pairedPro();
        ActionRepository.updateConnectionMode(); // as the play screen does: the paired medallion's link (BLE) goes on
        // A new round on scorecard 1100, whose id the trackway is uploaded to.
        long round = new JSONObject(call("POST", "api/round", "{\"scorecard_id\":1100}", session("alice"))).getLong("id");
        MedallionConnectionKeeper.getInstance().connect(paired.getDevice(), true, MedallionConnectAction.class);
        // connected, the shots synced and the medallion's state read
        for (int i = 0; i < 40 && MedallionConnectionKeeper.getInstance().state.get() != MedallionConnectionKeeper.ConnectionState.WORKING; i++) pass(500);
        assertEquals(MedallionConnectionKeeper.ConnectionState.WORKING, MedallionConnectionKeeper.getInstance().state.get());
        // the chain that the round screen starts at the round's end (RemyTaggingActivity.onRoundEnded)
        LogsUploadAction logs = new LogsUploadAction(paired.getDevice(), new int[0],
                new MedallionConnectAction(paired.getDevice(), new ConnectOptions(false)));
        // The chain is nested through constructors: executing the outer faults action leads on to
        // the trackway download, the logs upload and a connect action, each passed in as the step
        // that follows.
        new MedallionFaultsAction(paired.getDevice(),
                new TrackwayDownloadAction(UserSession.getUserId(), round, 11, 1234567, paired.getDevice(), new int[0], logs)).execute();
        // Leaves time for the whole chain to run.
        pass(6000);
        // Drops the keeper's hold taken above.
        MedallionConnectionKeeper.getInstance().queueRemoveConnection(MedallionConnectAction.class);

        // The round's JSON keys it by its id under "round"; the trackway is a string there.
        String held = new JSONObject(call("GET", "api/round/" + round, null, session("alice")))
                .getJSONObject("round").getJSONObject(String.valueOf(round)).getString("trackway");
        // Each point is written as milliseconds, latitude and longitude with six decimals; for
        // example the shot at latitude 50.0621 appears as 50.062100.
        assertTrue(held, held.contains("1742913930000,50.062100,19.937000") && held.contains("1742914470000,50.065700,19.939700"));
    }

    /** The medallion's link drops as the round's end reads its state; the state is read again once it is back in reach. */
    @Test
    public void theMedallionsStateUnreadAtTheRoundsEndIsReadOnTheRetry() throws Exception {
        ProMedallionDevice paired = pairedPro();
        String address = paired.getDevice().getAddress();
        // Every GATT connection to this address is answered on the main looper with a connection
        // followed at once by a disconnection, so the link drops as the state is read.
        shadowOf(DeviceStandIns.adapter().getRemoteDevice(address)).setGattConnectionInterceptor(gatt -> new android.os.Handler(Looper.getMainLooper()).post(() -> {
            shadowOf(gatt).notifyConnection(address);
            shadowOf(gatt).notifyDisconnection(address);
        }));
        // Only the faults action runs, and its first read meets the dropping link.
        new MedallionFaultsAction(paired.getDevice()).execute();
        pass(2000);
        // A medallion at the same address reports 8.2.0, so a stored 8.2.0 can only come from a
        // read that succeeded after the drop.
        DeviceStandIns.addMedallion(StandInMedallion.Kind.PRO, 1234567L, address).firmwareRevision = "8.2.0";
        pass(12000); // the retry comes 10 s later

        // The retry's read replaced the stored 8.1.0 that pairedPro set.
        assertEquals("8.2.0", ProMedallionDevice.findById(1234567).getFirmwareRev());
    }
}
