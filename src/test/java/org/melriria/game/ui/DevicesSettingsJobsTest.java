package org.melriria.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import devices.DeviceStandIns;
import devices.StandInGpsDevice;
import devices.StandInMedallion;
import org.melriria.game.JobTest;
import org.melriria.game.R;
import org.melriria.game.adapters.GamePeopleClubLayout;
import org.melriria.game.ui.remy.settings.DeviceSettingsActivity;
import org.melriria.game.ui.remy.widget.indicator.ArrowedViewPager;
import unnamed.ActionRepository;
import unnamed.BluetoothDeviceInfo;
import unnamed.BluetoothFirmwareManager;
import unnamed.ConnectionManager;
import unnamed.MedallionConnectionKeeper;
import unnamed.ProMedallionDevice;

/** The device settings (choose, replace, unpair the medallion, its rounds and logs) and the classic GPS device's upload and reset, with the stand-in devices (stubs/devices). */
@RunWith(RobolectricTestRunner.class)
public class DevicesSettingsJobsTest extends DeviceScreens {
    private long driver;

    @Before
    public void devices() throws Exception {
        DeviceStandIns.reset();
        DeviceStandIns.installDefaults();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        signup("alice", "Alice", "Golfer");
        String session = session("alice");
        driver = new JSONObject(call("POST", "api/user_equipment", "{\"equipment_subtype_id\":1}", session)).getLong("id");
        login("alice");
    }

    @After
    public void closeScreens() throws Exception {
        unnamed.BluetoothClientHelper classic = unnamed.BluetoothClientHelper.getInstance(java.util.UUID.fromString("22c421c5-3d32-4c2c-8554-9a6d10a1ed07"), 1);
        if (classic != null) classic.close();
        closeScreensAndLetTheMedallionGo();
        ConnectionManager.getInstance().setConnectionMode(ConnectionManager.ConnectionMode.NONE, null);
    }

    @Override
    protected <A extends Activity> A open(Class<A> screen, Intent intent) throws InterruptedException {
        A a = super.open(screen, intent);
        pass(500);
        return a;
    }

    /** Waits while the clock runs: the medallion's link and the keeper post delayed steps. */
    private static void until(Check check) throws Exception {
        for (int i = 0; !check.ok(); i++) {
            if (i > 300) throw new AssertionError("timed out");
            pass(100);
        }
    }

    /** Bonded on the phone, also for the app's Bluetooth controller, which keeps the adapter of the first test in this process. */
    private static BluetoothDevice bonded(String address) {
        BluetoothDevice device = DeviceStandIns.adapter().getRemoteDevice(address);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        java.util.Set<BluetoothDevice> all = new java.util.HashSet<>(DeviceStandIns.adapter().getBondedDevices());
        all.add(device);
        shadowOf(DeviceStandIns.adapter()).setBondedDevices(all);
        shadowOf(unnamed.BluetoothController.getInstance().adapter).setBondedDevices(all);
        return device;
    }

    /** The Pro medallion as the setup wizard leaves it, its club tag 7 on the driver (in the cloud too). */
    private ProMedallionDevice pairedPro(String address) throws Exception {
        ProMedallionDevice m = ProMedallionDevice.createAndStore(1234567, address);
        m.updateDetails("MelriRia PRO", 1234567L, m.getModelNumber(), "0x30", "8.1.0", m.getHardwareRevision(), (byte) 87, m.getSoftwareRevision(), m.getManufacturer());
        m.addEquipment(7, driver, 1, DeviceStandIns.adapter().getRemoteDevice("C0:FF:EE:00:01:07"));
        call("POST", "api/user_tag_user_equipment", new JSONObject().put("pro_tag_serial_number", "7").put("user_equipment_id", driver).toString(), session("alice"));
        return m;
    }

    private Activity settings(ProMedallionDevice medallion, boolean choice) throws InterruptedException {
        return open(DeviceSettingsActivity.class, DeviceSettingsActivity.createIntent(RuntimeEnvironment.getApplication(), medallion.getDevice(), choice, false, false));
    }

    /** Clicks the row that shows this text (the clickable view around it). */
    private static void clickRow(Activity a, String text) throws InterruptedException {
        View v = find(a, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        press(v);
        pass(500);
    }

    private static List<View> dialogViews() {
        List<View> all = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return all;
        View root = dialog.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        collect(root, all);
        return all;
    }

    /** Swipes the dialog's pages to the last one, as the user does. */
    private static void swipeToLastPage() throws InterruptedException {
        for (View v : dialogViews()) if (v instanceof ArrowedViewPager) {
            androidx.viewpager.widget.ViewPager pager = ((ArrowedViewPager) v).getPager();
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        }
        dialogViews();
        pass(300);
    }

    private static boolean inDialog(String text) {
        for (View v : dialogViews()) if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return true;
        return false;
    }

    private static void clickInDialog(String text) throws InterruptedException {
        List<View> views = dialogViews();
        java.util.Collections.reverse(views); // the last of two alike (a pager's bottom button)
        for (View v : views) if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            press(v);
            pass(500);
            return;
        }
        List<String> shown = new ArrayList<>();
        for (View v : dialogViews()) if (v instanceof TextView && v.isShown()) shown.add(String.valueOf(((TextView) v).getText()));
        throw new AssertionError("no " + text + " in the dialog " + shown);
    }

    private String tagLinks() throws Exception {
        return call("GET", "api/user_tag_user_equipment", null, session("alice"));
    }

    @Test
    public void choosingTheMedallionForTheRoundHandsItBack() throws Exception {
        ProMedallionDevice paired = pairedPro("C0:FF:EE:00:00:01");
        Activity a = settings(paired, true);
        clickRow(a, "1234567");
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(paired.getDevice(), shadowOf(a).getResultIntent().getParcelableExtra("medallion_device"));
    }

    @Test
    public void theGolfBagShowsTheClubWithItsProTag() throws Exception {
        pairedPro("C0:FF:EE:00:00:01");
        ClubUsage bag = open(ClubUsage.class, ClubUsage.createIntent(RuntimeEnvironment.getApplication()));
        waitFor(() -> views(bag).stream().anyMatch(v -> v instanceof GamePeopleClubLayout));
        View row = views(bag).stream().filter(v -> v instanceof GamePeopleClubLayout).findFirst().get();
        assertEquals(View.GONE, row.findViewById(R.id.clubStatus).getVisibility());
        press(row);
        ClubInfo info = open(ClubInfo.class, shadowOf(bag).getNextStartedActivityForResult().intent);
        assertEquals("7", ((TextView) info.findViewById(R.id.txtTagLabel)).getText().toString());
    }

    @Test
    public void unpairingAMedallionOutOfReachForgetsItAndItsTagsAfterTheRetry() throws Exception {
        ProMedallionDevice paired = pairedPro(bonded("C0:FF:EE:00:00:09").getAddress()); // no medallion answers there
        Activity a = settings(paired, false);
        clickRow(a, a.getString(R.string.title_unpair_device_caps));
        press(ShadowDialog.getLatestDialog().findViewById(R.id.do_unpair_button));
        pass(500);
        swipeToLastPage(); // the tutorial on bringing the medallion near
        clickInDialog(a.getString(R.string.button_next));
        clickInDialog(a.getString(R.string.button_unpair_anyway));
        until(() -> inDialog(a.getString(R.string.message_medallion_was_unpaired)));
        ShadowDialog.getLatestDialog().cancel();
        pass(500);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertNull(ProMedallionDevice.findById(1234567));
        assertTrue(tagLinks(), !tagLinks().contains("\"user_equipment_id\":" + driver));
    }

    @Test
    public void replacingTheMedallionMovesItsTagsToTheNewOne() throws Exception {
        ProMedallionDevice paired = pairedPro("C0:FF:EE:00:00:01");
        StandInMedallion next = DeviceStandIns.addMedallion(StandInMedallion.Kind.PRO, 3456789L, "C0:FF:EE:00:00:04");
        bonded(next.address);
        Activity a = settings(paired, false);
        clickRow(a, a.getString(R.string.title_unpair_device_caps));
        press(ShadowDialog.getLatestDialog().findViewById(R.id.do_replace_button));
        pass(500);
        DeviceStandIns.advertise(next);
        pass(500);
        ListView medallions = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        medallions.performItemClick(null, medallions.getAdapter().getCount() - 1, 0);
        pass(3000);
        until(() -> inDialog(a.getString(R.string.message_medallion_was_replaced)));
        ShadowDialog.getLatestDialog().cancel();
        pass(500);
        assertEquals(Long.valueOf(driver), next.pairedTags.get(7L));
        assertNotNull(ProMedallionDevice.findById(3456789));
        assertNull(ProMedallionDevice.findById(1234567));
    }

    @Test
    public void theMedallionsRoundPlayedWithoutThePhoneIsUploaded() throws Exception {
        Activity a = settings(pairedPro("C0:FF:EE:00:00:01"), false);
        pass(1500);
        DeviceStandIns.medallions().get(0).addShot(7, 1, 1742913930L, 44.0539, -123.0213);
        until(() -> texts(a).contains(a.getString(R.string.medallion_settings_rounds, 1)));
        clickRow(a, a.getString(R.string.medallion_settings_rounds, 1));
        until(() -> inDialog(a.getString(R.string.dialog_button_upload))); // once the medallion's shots are synced
        clickInDialog(a.getString(R.string.dialog_button_upload));
        until(() -> inDialog(a.getString(R.string.description_upload_round_successfully)));
        ShadowDialog.getLatestDialog().cancel();
        pass(500);
        assertEquals(UnsignedRoundList.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        JSONObject rounds = new JSONObject(call("GET", "api/round", null, session("alice"))).getJSONObject("round");
        JSONObject round = rounds.getJSONObject(rounds.keys().next());
        assertEquals(1234567, round.getLong("device_number"));
        String details = call("GET", "api/round/" + round.getLong("id"), null, session("alice"));
        assertTrue(details, details.contains("44.0539") && details.contains("\"user_equipment_id\":" + driver));
    }

    @Test
    public void theMedallionsLogsAreSent() throws Exception {
        // the app's log file as a fresh install opens it (the log writer outlives a test in this process)
        java.lang.reflect.Field out = unnamed.LogSender.class.getDeclaredField("APP_OUT");
        out.setAccessible(true);
        ((unnamed.LogOutHolder) out.get(null)).logOutStream = null;
        Activity a = settings(pairedPro("C0:FF:EE:00:00:01"), false);
        until(() -> MedallionConnectionKeeper.getInstance().state.get() == MedallionConnectionKeeper.ConnectionState.WORKING);
        clickRow(a, a.getString(R.string.medallion_settings_send_logs));
        until(() -> sentLogs().contains("medallion log"));
    }

    /** The text of the logs zipped in each log upload the server took. */
    private String sentLogs() throws Exception {
        StringBuilder text = new StringBuilder();
        for (byte[] body : new ArrayList<>(server.logs)) {
            int zip = new String(body, java.nio.charset.StandardCharsets.ISO_8859_1).indexOf("PK\u0003\u0004");
            java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(body, Math.max(zip, 0), body.length));
            while (in.getNextEntry() != null) text.append(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        }
        return text.toString();
    }

    /** The golfer's classic GPS device is stored, the app's classic link listens, and the device connects to it. */
    private StandInGpsDevice connectedGps() throws Exception {
        StandInGpsDevice gps = DeviceStandIns.gpsDevices().get(0);
        DeviceStandIns.serveClassicLink();
        BluetoothDeviceInfo.create(42L, gps.address);
        BluetoothFirmwareManager.getInstance();
        ActionRepository.notifyDevicesChanged();
        waitFor(() -> DeviceStandIns.classicServerSocket() != null);
        DeviceStandIns.connectGps(gps, DeviceStandIns.classicServerSocket());
        pass(1000);
        return gps;
    }

    @Test
    public void theLiveRowConnectsTheGpsDeviceAndOpensItsFiles() throws Exception {
        StandInGpsDevice gps = DeviceStandIns.gpsDevices().get(0);
        DeviceStandIns.serveClassicLink();
        Activity a = open(DeviceSettingsActivity.class, DeviceSettingsActivity.createIntent(RuntimeEnvironment.getApplication(), null, false, false, false));
        clickRow(a, "Live");
        // the app has bound its classic link, which listens; the device connects and says who it is
        DeviceStandIns.connectGps(gps, DeviceStandIns.classicServerSocket());
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(DeviceFileList.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(ActionRepository.find(gps.address, BluetoothDeviceInfo.class));
    }

    @Test
    public void gpsDeviceRoundsDownloadedAreUploadedToTheServer() throws Exception {
        StandInGpsDevice gps = connectedGps();
        Activity a = open(DeviceFileList.class, new Intent(RuntimeEnvironment.getApplication(), DeviceFileList.class));
        pass(3000);
        press(find(a, a.getString(R.string.get_rounds)));
        // uploaded, processed by the server (its data file's status), then deleted from the device
        until(() -> gps.received.contains("AMT,FRM,AMT_2503_142530"));
        android.widget.ArrayAdapter<?> files = ((DeviceFileList) a).fileListAdapter;
        assertEquals("AMT_2503_142530\n" + a.getString(R.string.processed), files.getItem(files.getCount() - 1));
        // the upload's progress dialog has closed
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void gpsDevicesRoundIsUploadedDuringTheRound() throws Exception {
        StandInGpsDevice gps = connectedGps();
        // in play mode with a fix on the first tee: the round file it writes, its header and the fixes so far
        StringBuilder track = new StringBuilder(StandInGpsDevice.sentence("HDR,1,1797500000")).append("\r\n");
        for (int i = 0; i < 3; i++) track.append(StandInMedallion.gprmc(1797500000L + i * 60, 44.0500, -123.0200)).append("\r\n");
        gps.files.put("AMT_1712_093000", track.toString().getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        gps.playFile = "AMT_1712_093000";
        gps.fix = new double[]{44.0500, -123.0200};
        // the round screen as round setup starts it for the classic device, shown once the device has said who it is
        Object[] got = background(() -> {
            org.melriria.game.data.model.NearByGolfCourse course = new unnamed.CourseFetcher(11).call();
            java.util.HashMap<String, Object> p = new java.util.HashMap<>();
            p.put("course", course);
            p.put("scorecard", course.scorecard);
            return new Object[]{course, new unnamed.GetPolygonsTask(p, "test", null).fetchAndSavePolygons()};
        });
        BluetoothDevice device = DeviceStandIns.adapter().getRemoteDevice(gps.address);
        unnamed.BluetoothDeviceUtil.setDevice(device);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaggingActivity.class).putExtra("med_state", ConnectionManager.ConnectionMode.CLASSIC)
                .putExtra("playGolfRoundID", ((unnamed.RoundMasterResult) got[1]).getRoundMaster().getPlayGolfRoundId())
                .putExtra("course", (android.os.Parcelable) got[0]).putExtra("selectHoleno", 1)
                .putExtra("selectedScorecardTeeAttrib", (android.os.Parcelable) new org.melriria.game.data.model.TeesAttribute()).putExtra("device", device);
        ActivityController<TaggingActivity> screen = Robolectric.buildActivity(TaggingActivity.class, intent).create().start();
        opened.add(screen);
        until(() -> unnamed.BluetoothDeviceUtil.getDeviceInfo() != null);
        pass(1000);
        screen.resume().visible();
        // polled, its round file offloaded, and uploaded to a data stream on the server
        until(() -> gps.received.stream().anyMatch(c -> c.startsWith("AMT,FLRCK,AMT_1712_093000")));
        for (int i = 0; i < 40 && server.streams.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            pass(500);
        }
        assertEquals(new String(gps.files.get("AMT_1712_093000")), new String(server.streams.values().iterator().next()));
        unnamed.BluetoothDeviceUtil.setDevice(null);
    }

    @Test
    public void theGpsDeviceIsNotPolledWhileTheRoundScreenIsAway() throws Exception {
        StandInGpsDevice gps = connectedGps();
        // in play mode with a fix: the round file it writes
        gps.files.put("AMT_1712_093000", (StandInGpsDevice.sentence("HDR,1,1797500000") + "\r\n").getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        gps.playFile = "AMT_1712_093000";
        gps.fix = new double[]{44.0500, -123.0200};
        Object[] got = background(() -> {
            org.melriria.game.data.model.NearByGolfCourse course = new unnamed.CourseFetcher(11).call();
            java.util.HashMap<String, Object> p = new java.util.HashMap<>();
            p.put("course", course);
            p.put("scorecard", course.scorecard);
            return new Object[]{course, new unnamed.GetPolygonsTask(p, "test", null).fetchAndSavePolygons()};
        });
        BluetoothDevice device = DeviceStandIns.adapter().getRemoteDevice(gps.address);
        unnamed.BluetoothDeviceUtil.setDevice(device);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaggingActivity.class).putExtra("med_state", ConnectionManager.ConnectionMode.CLASSIC)
                .putExtra("playGolfRoundID", ((unnamed.RoundMasterResult) got[1]).getRoundMaster().getPlayGolfRoundId())
                .putExtra("course", (android.os.Parcelable) got[0]).putExtra("selectHoleno", 1)
                .putExtra("selectedScorecardTeeAttrib", (android.os.Parcelable) new org.melriria.game.data.model.TeesAttribute()).putExtra("device", device);
        ActivityController<TaggingActivity> screen = Robolectric.buildActivity(TaggingActivity.class, intent).create().start();
        opened.add(screen);
        until(() -> unnamed.BluetoothDeviceUtil.getDeviceInfo() != null);
        pass(1000);
        screen.resume().visible();
        until(() -> gps.received.stream().anyMatch(c -> c.startsWith("AMT,FLRCK,AMT_1712_093000")));
        pass(2000);
        // the golfer leaves the round screen: its polls stop, and start again when it is back
        screen.pause();
        pass(1000);
        gps.received.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        pass(1000);
        assertFalse(gps.received.contains("AMT,ROUND,2"));
        screen.resume();
        until(() -> gps.received.contains("AMT,ROUND,2"));
        unnamed.BluetoothDeviceUtil.setDevice(null);
    }

    @Test
    public void gpsDeviceFactoryResetFormatsItAndForgetsIt() throws Exception {
        StandInGpsDevice gps = connectedGps();
        Activity a = open(DeviceFileList.class, new Intent(RuntimeEnvironment.getApplication(), DeviceFileList.class));
        pass(3000);
        press(a.findViewById(R.id.txtFactoryReset));
        pass(3000);
        assertTrue(gps.factoryReset);
        assertTrue(gps.received.contains("AMT,RESET"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void gpsDeviceLogsAreDownloadedAndSent() throws Exception {
        connectedGps();
        Activity a = open(DeviceFileList.class, new Intent(RuntimeEnvironment.getApplication(), DeviceFileList.class));
        pass(3000);
        press(a.findViewById(R.id.txtUploadLogsFile));
        until(() -> sentLogs().contains("device started\nGPS fix"));
    }

    @Test
    public void aRoundPartlyDownloadedBeforeResumesFromItsLocalCopy() throws Exception {
        StandInGpsDevice gps = connectedGps();
        byte[] round = gps.files.get("AMT_2503_142530");
        java.io.File local = new java.io.File(unnamed.StorageUtils.getExternalFilesDir(RuntimeEnvironment.getApplication()), "AMT_2503_142530.txt");
        java.nio.file.Files.write(local.toPath(), java.util.Arrays.copyOf(round, 100));
        Activity a = open(DeviceFileList.class, new Intent(RuntimeEnvironment.getApplication(), DeviceFileList.class));
        pass(3000);
        press(find(a, a.getString(R.string.get_rounds)));
        until(() -> local.length() == round.length);
        assertTrue(gps.received.toString(), gps.received.contains("AMT,FLRCK,AMT_2503_142530,100," + round.length));
        assertTrue(java.util.Arrays.equals(round, java.nio.file.Files.readAllBytes(local.toPath())));
    }

    @Test
    public void aRoundAlreadyDownloadedIsUploadedWithoutAskingTheDeviceAgain() throws Exception {
        StandInGpsDevice gps = connectedGps();
        byte[] round = gps.files.get("AMT_2503_142530");
        java.io.File local = new java.io.File(unnamed.StorageUtils.getExternalFilesDir(RuntimeEnvironment.getApplication()), "AMT_2503_142530.txt");
        java.nio.file.Files.write(local.toPath(), java.util.Arrays.copyOf(round, round.length - 2)); // within 2 % of the device's size
        Activity a = open(DeviceFileList.class, new Intent(RuntimeEnvironment.getApplication(), DeviceFileList.class));
        pass(3000);
        press(find(a, a.getString(R.string.get_rounds)));
        until(() -> gps.received.contains("AMT,FRM,AMT_2503_142530"));
        assertTrue(gps.received.toString(), gps.received.stream().noneMatch(c -> c.startsWith("AMT,FLRCK")));
    }

    @Test
    public void theMedallionsRoundWaitsWhileTheMedallionIsBusy() throws Exception {
        StandInMedallion pro = DeviceStandIns.medallions().get(0);
        Activity a = settings(pairedPro(pro.address), false);
        pass(1500);
        pro.addShot(7, 2, 1742913990L, 44.0539, -123.0213); // another shot than the other test's (the keeper skips a repeat)
        until(() -> texts(a).contains(a.getString(R.string.medallion_settings_rounds, 1)));
        clickRow(a, a.getString(R.string.medallion_settings_rounds, 1));
        until(() -> inDialog(a.getString(R.string.dialog_button_upload)));
        pro.busy = true; // still recording a round
        clickInDialog(a.getString(R.string.dialog_button_upload));
        pass(3000);
        assertTrue(pro.received.toString(), pro.received.stream().filter(r -> r.equals("READ " + StandInMedallion.BUSY_STATUS)).count() > 2); // asked again
        assertTrue(!call("GET", "api/round", null, session("alice")).contains("\"device_number\":1234567"));
        pro.busy = false;
        until(() -> inDialog(a.getString(R.string.description_upload_round_successfully)));
        ShadowDialog.getLatestDialog().cancel();
        pass(500);
    }

    @Test
    public void bluetoothInfoLinksToSupport() throws Exception {
        Activity a = open(BluetoothInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), BluetoothInfoActivity.class));
        TextView text = a.findViewById(R.id.txt_bluetooth_info_support);
        android.text.Spanned shown = (android.text.Spanned) text.getText();
        android.text.style.ClickableSpan link = shown.getSpans(0, shown.length(), android.text.style.ClickableSpan.class)[0];
        assertEquals("Support", shown.subSequence(shown.getSpanStart(link), shown.getSpanEnd(link)).toString());
        link.onClick(text);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(unnamed.SupportUrlProvider.INSTANCE.getSupportUrl(a), web.getDataString());
    }
}
