package org.melriria.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import devices.DeviceStandIns;
import devices.StandInMedallion;
import devices.StandInTag;
import org.melriria.game.JobTest;
import org.melriria.game.R;
import org.melriria.game.ui.live2.setup.LiveTwoSetupActivity;
import org.melriria.game.ui.remy.settings.DeviceSettingsActivity;
import org.melriria.game.ui.remy.setup.kzn.KZNSetupActivity;
import unnamed.DeviceLookup;
import unnamed.KznItem;
import unnamed.MedallionConnectionKeeper;
import unnamed.ProMedallionDevice;
import unnamed.TagUtils;

/**
 * The KZN and Live 2 setup wizards (the Pro one: DevicesJobsTest) with the stand-in medallions and
 * club tags (stubs/devices) in reach, opened as the device settings open them.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesWizardJobsTest extends DeviceScreens {
    private long driver;
    private StandInMedallion kzn;
    private DeviceSettingsActivity settings;
    private ShadowActivity.IntentForResult started;

    @Before
    public void devices() throws Exception {
        DeviceStandIns.reset();
        DeviceStandIns.installDefaults();
        kzn = DeviceStandIns.medallions().stream().filter(m -> m.kind == StandInMedallion.Kind.KZN).findFirst().get();
        signup("alice", "Alice", "Golfer");
        String session = session("alice");
        driver = new JSONObject(call("POST", "api/user_equipment", "{\"equipment_subtype_id\":1}", session)).getLong("id");
        call("POST", "api/user_equipment", "{\"equipment_subtype_id\":25}", session);
        login("alice");
    }

    /** The screens go, and with them their hold on the medallion's connection. */
    @After
    public void closeScreens() throws Exception {
        closeScreensAndLetTheMedallionGo();
    }

    private <A extends Activity> A open(Class<A> screen) throws InterruptedException {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /**
     * The device settings as the round set-up opens them to pair a device (PlayGolfFragment.openPairingSettings,
     * nothing paired yet): the golfer taps the kind of medallion, and its wizard opens as the settings start it.
     */
    private Activity fromSettings(String kind, Class<? extends Activity> wizard) throws InterruptedException {
        settings = open(DeviceSettingsActivity.class, DeviceSettingsActivity.createIntent(RuntimeEnvironment.getApplication(), null, true, true, true));
        View row = find(settings, kind);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        press(row);
        started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        assertEquals(wizard.getName(), started.intent.getComponent().getClassName());
        return open(wizard, started.intent);
    }

    /** The wizard's result goes back to the settings, which hand the paired medallion on to the round set-up. */
    private String backToSettings(Activity wizard) throws InterruptedException {
        shadowOf(settings).receiveResult(started.intent, shadowOf(wizard).getResultCode(), shadowOf(wizard).getResultIntent());
        pass(1000);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        return ((BluetoothDevice) shadowOf(settings).getResultIntent().getParcelableExtra("medallion_device")).getAddress();
    }

    /** Clicks a button and lets the screen draw its frames, as a phone does: a pager's page turn moves on in them. */
    private static void next(Activity a, View button) throws InterruptedException {
        press(button);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (long end = System.currentTimeMillis() + 600; System.currentTimeMillis() < end; ) {
            views(a);
            a.getWindow().getDecorView().draw(canvas);
            pass(50);
        }
    }

    private static void next(Activity a, String button) throws InterruptedException {
        next(a, find(a, button));
    }

    private static List<View> dialogViews() {
        List<View> all = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), all);
        return all;
    }

    private static void clickInDialog(String text) {
        for (View v : dialogViews()) if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            press(v);
            return;
        }
        throw new AssertionError("no " + text + " in the dialog");
    }

    /** The medallion advertises to the open chooser (twice; it is listed once), and the golfer picks it. */
    private static void choose(StandInMedallion medallion) throws InterruptedException {
        DeviceStandIns.advertise(medallion);
        DeviceStandIns.advertise(medallion);
        pass(500);
        ListView medallions = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        assertEquals(1, medallions.getCount());
        medallions.performItemClick(null, 0, 0);
        pass(3000);
    }

    /** The KZN wizard on to its club list, past the QR code (the info button, then "go on without the code"). */
    private Activity kznClubList(Activity a) throws InterruptedException {
        next(a, a.findViewById(R.id.info_button));
        next(a, a.getString(R.string.setup_skip_qr_continue));
        next(a, a.getString(R.string.setup_next));
        next(a, a.getString(R.string.setup_next));
        clickInDialog(a.getString(R.string.button_ok_caps)); // the golf bag welcome
        return a;
    }

    @Test
    public void kznWizardFromSettingsWithoutQrCodePairsAClubTagAndTheMedallion() throws Exception {
        Activity a = kznClubList(fromSettings("KZN", KZNSetupActivity.class));
        press((View) find(a, "D").getParent()); // the driver
        pass(300);
        StandInTag tag = DeviceStandIns.tags().get(0);
        DeviceStandIns.advertise(tag, tag.doubleTap());
        pass(1000);
        press(a.findViewById(R.id.remy_circle_image_view_two)); // on with the paired club
        pass(300);
        next(a, a.getString(R.string.setup_next));
        next(a, a.getString(R.string.setup_next));
        choose(kzn);
        clickInDialog(a.getString(R.string.finish));
        pass(300);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(kzn.address, ((BluetoothDevice) shadowOf(a).getResultIntent().getParcelableExtra("medallion_device")).getAddress());
        assertEquals(Long.valueOf(driver), kzn.pairedTags.get(7L));
        assertEquals("8.1.0", KznItem.getById(2345678).getFirmwareRevision());
        JSONObject bag = new JSONObject(call("GET", "api/user_tag_user_equipment", null, session("alice")));
        assertTrue(bag.toString(), bag.toString().contains("\"user_equipment_id\":" + driver));
        assertEquals(kzn.address, backToSettings(a));
    }

    @Test
    public void liveTwoWizardFromTheSettingsSwitchFindsAndPairsTheMedallion() throws Exception {
        // the device settings show the Live 2 row once the golfer turns its switch on in the app's settings
        SettingsActivity prefs = open(SettingsActivity.class, SettingsActivity.createIntent(RuntimeEnvironment.getApplication(), SettingsActivity.Mode.MAIN));
        View row = find(prefs, prefs.getString(R.string.pref_title_show_live_2));
        while (row.getParent() != prefs.getListView()) row = (View) row.getParent();
        prefs.getListView().performItemClick(row, prefs.getListView().getPositionForView(row), 0);
        Activity a = fromSettings("Live 2", LiveTwoSetupActivity.class);
        next(a, a.getString(R.string.setup_next)); // charged
        next(a, a.getString(R.string.setup_next)); // the tags screwed in
        next(a, a.getString(R.string.setup_next)); // the bag reviewed
        assertTrue(texts(a).toString(), texts(a).contains(a.getString(R.string.message_live_two_clubs_ready_for_pair, "2")));
        next(a, a.getString(R.string.setup_next)); // the clubs
        StandInMedallion live = DeviceStandIns.medallions().get(1);
        choose(live);
        clickInDialog(a.getString(R.string.finish));
        pass(300);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(live.address, ((BluetoothDevice) shadowOf(a).getResultIntent().getParcelableExtra("medallion_device")).getAddress());
        assertEquals(1, DeviceLookup.listAll().size());
        assertEquals("8.1.0", DeviceLookup.getById(7654321).getFirmwareRevision());
    }

    /** The club list goes on to the medallion only with a paired club; the info button past the first step leaves the wizard. */
    @Test
    public void kznWizardNeedsAPairedClubAndItsInfoButtonLeavesLaterSteps() throws Exception {
        Activity a = kznClubList(open(KZNSetupActivity.class));
        next(a, a.findViewById(R.id.remy_circle_image_view_two));
        assertEquals(a.getString(R.string.message_no_paired_clubs_in_bag), ShadowToast.getTextOfLatestToast());
        assertTrue(texts(a).toString(), texts(a).contains("D"));

        next(a, a.findViewById(R.id.info_button));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    /** "Can't see the medallion": the problem dialog, whose "try again" looks for it anew. */
    @Test
    public void liveTwoWizardLooksAgainWhenTheMedallionIsNotSeen() throws Exception {
        Activity a = open(LiveTwoSetupActivity.class);
        for (int i = 0; i < 4; i++) next(a, a.getString(R.string.setup_next));
        clickInDialog(a.getString(R.string.button_cant_see_medallion));
        pass(300);
        clickInDialog(a.getString(R.string.button_try_again));
        pass(300);
        choose(DeviceStandIns.medallions().get(1));
        clickInDialog(a.getString(R.string.finish));
        pass(300);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    /** The transfers and the links pick a medallion's kind by its whole family name (TagUtils.tagForDevice). */
    @Test
    public void aMedallionsKindComesFromItsWholeFamilyName() {
        BluetoothAdapter adapter = DeviceStandIns.adapter();
        assertEquals(KznItem.class, TagUtils.tagForDevice(adapter.getRemoteDevice(kzn.address)).getSerializedClass());
        assertEquals(ProMedallionDevice.class, TagUtils.tagForDevice(adapter.getRemoteDevice("C0:FF:EE:00:00:01")).getSerializedClass());
        assertEquals(DeviceLookup.class, TagUtils.tagForDevice(adapter.getRemoteDevice("C0:FF:EE:00:00:02")).getSerializedClass());
        BluetoothDevice other = adapter.getRemoteDevice("C0:FF:EE:00:00:04");
        shadowOf(other).setName(TagUtils.DeviceFamily.KZN.getDisplayName() + " 2");
        assertNull(TagUtils.tagForDevice(other));
    }
}
