package org.melriria.game.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import devices.DeviceStandIns;
import devices.StandInMedallion;
import devices.StandInTag;
import org.melriria.game.JobTest;
import org.melriria.game.R;
import org.melriria.game.ui.demo.DemoBTDiscoveryActivity;
import org.melriria.game.ui.demo.DemoBTLEReadWriteActivity;
import org.melriria.game.ui.demo.DemoBTMedallionNotifyActivity;
import org.melriria.game.ui.demo.DemoBTNordicUARTActivity;
import org.melriria.game.ui.demo.DemoBTResetMedallionUIActivity;
import org.melriria.game.ui.demo.DemoBTTagAdvertiseActivity;
import org.melriria.game.ui.demo.DemoFWUpdateViaFTPActivity;
import org.melriria.game.ui.demo.DemoLoopFWTagUpdateActivity;
import org.melriria.game.ui.demo.DemoMedallionLogsActivity;
import org.melriria.game.ui.demo.DemoTagLogsActivity;
import org.melriria.game.ui.remy.settings.DeviceSettingsActivity;
import unnamed.ActionRepository;
import unnamed.ConnectionManager;
import unnamed.MedallionConnectAction;
import unnamed.MedallionConnectionKeeper;
import unnamed.ProMedallionDevice;
import unnamed.TagUtils;

/** The medallion's firmware update and the developer tool screens (ui/demo), with the stand-in devices (stubs/devices) and the backend stand-in's firmware releases. */
@RunWith(RobolectricTestRunner.class)
public class DevicesFirmwareJobsTest extends DeviceScreens {

    @Before
    public void devices() throws Exception {
        // Forced first, before any screen exists, so every menu and keeper built during the test
        // reads the flag as on.
        detailedLogs();
        DeviceStandIns.reset();
        DeviceStandIns.installDefaults();
        // a fresh install: the app's Bluetooth controller (a singleton) takes this test's phone, as a new process would
        android.content.Context app = RuntimeEnvironment.getApplication();
        android.bluetooth.BluetoothManager manager = (android.bluetooth.BluetoothManager) app.getSystemService(android.content.Context.BLUETOOTH_SERVICE);
        // Each row is a pair of private field name and new value, written into the singleton by
        // reflection: its context, its manager and its adapter.
        for (Object[] field : new Object[][]{{"context", app}, {"bluetoothManager", manager}, {"adapter", manager.getAdapter()}}) {
            // getDeclaredField looks only at fields declared on BluetoothController itself; a
            // renamed or inherited field throws NoSuchFieldException and the setup fails before
            // any test body runs.
            java.lang.reflect.Field f = unnamed.BluetoothController.class.getDeclaredField((String) field[0]);
            f.setAccessible(true);
            f.set(unnamed.BluetoothController.getInstance(), field[1]);
        }
        // The scan and connect permissions are granted up front, because the Robolectric
        // application holds none of them until they are granted.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        signup("alice", "Alice", "Golfer");
        login("alice");
    }

    /** The screens go, and with them their hold on the medallion's connection and the link mode. */
    @After
    public void closeScreens() throws Exception {
        // JUnit builds a new instance for each test, so `opened` holds only this test's screens;
        // each one goes through pause, stop and destroy in the order it was opened.
        for (ActivityController<? extends Activity> c : opened) c.pause().stop().destroy();
        // Drops the hold that connectPro took under MedallionConnectAction; without it the keeper
        // would keep the link to the medallion open.
        MedallionConnectionKeeper.getInstance().queueRemoveConnection(MedallionConnectAction.class);
        // Lets the destroy callbacks and the queued removal run on the main looper before the
        // clock is moved ahead.
        pass(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)); // the keeper lets the connection go 30 s later
        // Polls until the keeper reports NOT_CONNECTED, so the next test does not start with a
        // live link.
        waitFor(() -> MedallionConnectionKeeper.getInstance().state.get() == MedallionConnectionKeeper.ConnectionState.NOT_CONNECTED);
        // Resets the link mode that ActionRepository.updateConnectionMode switched on in
        // connectPro, back to none.
        ConnectionManager.getInstance().setConnectionMode(ConnectionManager.ConnectionMode.NONE, null);
        // the tools' shared links to this test's stand-in medallions go with them
        for (StandInMedallion m : DeviceStandIns.medallions()) {
            unnamed.BleConnectionRegistry.getInstance().forceClose(android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(m.address));
        }
        // Lets the callbacks of the forced closes run before the next test's setup.
        pass(200);
    }

    /**
     * Finds the first visible TextView whose text equals the given text exactly and presses it.
     * contentEquals compares the characters, so styled text matches as well. With no dialog
     * showing, the list stays empty and the method throws.
     */
    private static void clickInDialog(String text) {
        List<View> all = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), all);
        for (View v : all) if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            press(v);
            return;
        }
        throw new AssertionError("no " + text + " in the dialog");
    }

    /** The Pro medallion as the setup wizard leaves it, on hardware 0x21 with firmware 8.1.0. */
    private static ProMedallionDevice pairedPro() {
        ProMedallionDevice m = ProMedallionDevice.createAndStore(1234567, "C0:FF:EE:00:00:01");
        // The getter arguments pass the stored values back unchanged, so only the name, the
        // number, the "0x21" and "8.1.0" strings and the battery level of 87 are set.
        m.updateDetails("MelriRia PRO", 1234567L, m.getModelNumber(), "0x21", "8.1.0", m.getHardwareRevision(), (byte) 87, m.getSoftwareRevision(), m.getManufacturer());
        return m;
    }

    /** Device settings' firmware update run to its end: the medallion's check and then its tags' (a Pro medallion updates its tags). */
    private Activity updateFirmware(ProMedallionDevice paired) throws Exception {
        DeviceStandIns.medallions().get(0).hardwareRevision = "0x21"; // the medallion tells the settings what it is
        Activity a = open(DeviceSettingsActivity.class,
                DeviceSettingsActivity.createIntent(RuntimeEnvironment.getApplication(), paired.getDevice(), false, false, false));
        // Finds the entry by its visible title text and presses it.
        press(find(a, a.getString(R.string.dialog_firmware_update_title)));
        pass(300);
        // Confirms the update in the dialog that the press showed; pass(300) above gives the
        // dialog time to appear.
        clickInDialog(a.getString(R.string.button_ok_caps));
        // Each poll first lets 200 ms pass on the looper and clock. The tag firmware is set by the
        // tag check, which runs after the medallion's, so once it is non-null both steps are done.
        waitFor(() -> {
            pass(200);
            return paired.getTagFirmware() != null;
        });
        return a;
    }

    @Test
    public void firmwareUpdateFromDeviceSettingsDownloadsTheNewerReleaseAndQueuesItForTheMedallion() throws Exception {
        ProMedallionDevice paired = pairedPro();
        Activity a = updateFirmware(paired);
        // The medallion check saw 8.1.0 on the device, the backend offered 8.2.0 for 0x21, and the
        // record holds that downloaded release.
        assertEquals("8.2.0", paired.getRecord().getVersion());
        assertArrayEquals("MELRIRIA MEDALLION FIRMWARE 8.2.0 FOR HW 0x21".getBytes(StandardCharsets.US_ASCII), paired.getRecord().getData());
        assertEquals("1.1.0.0", paired.getTagFirmware().getVersion());
        // The latest toast is the tag's announcement, because the tag check runs after the
        // medallion's.
        assertEquals(a.getString(R.string.message_new_fw_available_for_update, a.getString(R.string.title_tag), "1.1.0.0"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firmwareUpdateOfAMedallionOnTheNewestReleaseQueuesNothingForIt() throws Exception {
        ProMedallionDevice paired = pairedPro();
        // The device itself now reports 8.2.0 while the stored record still says 8.1.0. No record
        // is queued, which shows the check goes by what the device reports.
        DeviceStandIns.medallions().get(0).firmwareRevision = "8.2.0";
        Activity a = updateFirmware(paired);
        assertEquals(null, paired.getRecord());
        // showedToast searches every toast shown, not just the latest, since the tag step's toast
        // comes after this one.
        assertTrue(ShadowToast.showedToast(a.getString(R.string.message_device_has_latest_fw, a.getString(R.string.title_medallion))));
    }

    /** A firmware release's file as the backend stand-in serves it, saved where the phone's file picker (an app that answers ACTION_GET_CONTENT) finds it. */
    private java.io.File releaseFile(long release) throws Exception {
        // Each release gets its own file name in the app's cache directory, so the two picks of
        // the same release read the same file.
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "release-" + release + ".bin");
        java.nio.file.Files.write(file.toPath(), read((java.net.HttpURLConnection) new java.net.URL(server.url() + "firmware/" + release + ".bin").openConnection()).getBytes(StandardCharsets.US_ASCII));
        android.content.pm.ResolveInfo picker = new android.content.pm.ResolveInfo();
        picker.activityInfo = new android.content.pm.ActivityInfo();
        picker.activityInfo.packageName = "files.example";
        picker.activityInfo.name = "files.example.Picker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), picker);
        return file;
    }

    /** The file picked in the picker the tool opened. */
    private static void pickFile(Activity tool, java.io.File file) throws InterruptedException {
        // getNextStartedActivity takes the oldest started intent off the shadow queue, so
        // successive calls answer successive requests in order. Each request gets RESULT_OK and a
        // file Uri.
        shadowOf(tool).receiveResult(shadowOf(tool).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        // Gives the tool time to open and read the picked file.
        pass(500);
    }

    /** The medallion picked on the tool's medallion scan (request 4), handed back to the tool. */
    private void pickMedallion(Activity tool) throws Exception {
        // The medallion advertises only after the scan screen is open, so the scan hears it as its
        // first row.
        pickAdvertised(tool, () -> DeviceStandIns.advertise(DeviceStandIns.medallions().get(0)));
        // Leaves time for the tool to connect to the picked medallion.
        pass(3000);
    }

    /** The first device heard on the scan that the tool opened, picked and handed back to the tool. */
    private void pickAdvertised(Activity tool, Runnable advertise) throws Exception {
        // The scan request the tool started; it is taken off the queue so later pickFile calls see
        // the next request.
        Intent request = shadowOf(tool).getNextStartedActivity();
        // Opens the class the intent names, with that same intent, so the scan gets the tool's
        // extras; it joins `opened` and is destroyed with the others.
        Activity scan = open(Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class), request);
        // Advertises after the scan is set up; a device heard before the scan starts would not be
        // listed.
        advertise.run();
        pass(500);
        ((org.melriria.game.ui.base.ListActivity) scan).getListView().performItemClick(null, 0, 0);
        // Hands the scan's result back to the tool as the answer to its original request, as the
        // system would when the scan finishes.
        shadowOf(tool).receiveResult(request, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
    }

    @Test
    public void firmwareUploadToolSendsTheReleaseFileToTheMedallionOverItsFileTransfer() throws Exception {
        java.io.File file = releaseFile(51);
        DemoFWUpdateViaFTPActivity a = open(DemoFWUpdateViaFTPActivity.class, new Intent(RuntimeEnvironment.getApplication(), DemoFWUpdateViaFTPActivity.class));
        // Picks the medallion entry of the tool's menu, which starts the file picker first and the
        // medallion scan after it.
        choose(a, a.medallionLabel);
        pickFile(a, file);
        pickMedallion(a);
        StandInMedallion pro = DeviceStandIns.medallions().get(0);
        waitFor(() -> {
            pass(200);
            return pro.uploads.keySet().stream().anyMatch(k -> k.startsWith("M:"));
        });
        // The first stored upload must hold exactly the bytes of the picked file.
        assertArrayEquals(java.nio.file.Files.readAllBytes(file.toPath()), pro.uploads.values().iterator().next());
        waitFor(() -> {
            pass(200);
            // The transfer is finished when the tool's texts show 100 %.
            return texts(a).toString().contains("Transfer 100%");
        });
    }

    /** The firmware loop tool left while it waits for the picked tag's advertisement: the tag heard later starts no next loop. */
    @Test
    public void firmwareLoopToolLeftWhileWaitingForTheTagListensNoMore() throws Exception {
        java.io.File file = releaseFile(51);
        DemoLoopFWTagUpdateActivity a = open(DemoLoopFWTagUpdateActivity.class, new Intent(RuntimeEnvironment.getApplication(), DemoLoopFWTagUpdateActivity.class));
        choose(a, a.tagMenuTitle);
        // The tool starts two picker requests; each call answers the next one in order, both with
        // the same release file.
        pickFile(a, file);
        pickFile(a, file);
        StandInTag tag = DeviceStandIns.tags().get(0);
        // The tag is heard on the scan with a shot advertisement and handed back as the tool's
        // target.
        pickAdvertised(a, () -> DeviceStandIns.advertise(tag, tag.shot()));
        pass(500);
        // The tool is left while it is still waiting for the tag's next advertisement.
        a.onBackPressed();
        // The tool is index 0, having been opened before the scan, so it is removed from `opened`
        // as it is destroyed, and the cleanup after the test does not destroy it twice.
        opened.remove(0).pause().stop().destroy();
        // A new advertisement after the tool is gone; a listener still registered would start the
        // next loop from it.
        DeviceStandIns.advertise(tag, tag.shot());
        pass(500);
        // Row 1 still shows the waiting step's text, so no next loop was recorded.
        assertEquals("Listen Tag advertisement", ((DemoLoopFWTagUpdateActivity.ResultAdapter.LoopRecord) a.adapter.getItem(1)).getAddress());
    }

    /** A tool opened with the bonded Pro medallion named as a Pro medallion is on a phone (the tools list the family names only). */
    private <A extends Activity> A openWithPro(Class<A> tool) throws InterruptedException {
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(DeviceStandIns.medallions().get(0).address))
                .setName(TagUtils.DeviceFamily.PRO.getDisplayName());
        return open(tool, new Intent(RuntimeEnvironment.getApplication(), tool));
    }

    /** The Pro medallion picked from the tool's list of bonded medallions. */
    private static StandInMedallion pickPro(Activity tool) throws InterruptedException {
        StandInMedallion pro = DeviceStandIns.medallions().get(0);
        // The rows of the tool's bonded list; only the visible child rows are searched.
        android.widget.ListView rows = ((org.melriria.game.ui.base.ListActivity) tool).getListView();
        views(tool);
        for (int i = 0; i < rows.getChildCount(); i++) {
            List<View> row = new ArrayList<>();
            collect(rows.getChildAt(i), row);
            for (View v : row) if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(pro.address)) {
                rows.performItemClick(rows.getChildAt(i), i, i);
                // Leaves time for the tool to connect to the clicked medallion.
                pass(2000);
                return pro;
            }
        }
        // No row named the address; the message lists the tool's texts to show what it did list.
        throw new AssertionError("no " + pro.address + " in " + texts(tool));
    }

    @Test
    public void readWriteToolReadsTheMedallionsFirmwareRevisionAndWritesClearPairedTags() throws Exception {
        DemoBTLEReadWriteActivity a = openWithPro(DemoBTLEReadWriteActivity.class);
        StandInMedallion pro = pickPro(a);
        // The tool's flag goes true once its link to the medallion is active; both actions below
        // need it.
        waitFor(() -> a.medallionActive);
        pro.pairedTags.put(7L, 1L);
        // Both actions are chosen in a row; the wait below checks the outcome of each.
        choose(a, a.fwRevLabel);
        choose(a, a.clearPairedTagsLabel);
        waitFor(() -> {
            pass(200);
            return pro.pairedTags.isEmpty() && texts(a).contains("Action: READ_DEVICE_FW_REV\nContent: 8.1.0");
        });
    }

    @Test
    public void notifyToolListsTheShotTheMedallionNotifiesAndConfirmsIt() throws Exception {
        DemoBTMedallionNotifyActivity a = openWithPro(DemoBTMedallionNotifyActivity.class);
        StandInMedallion pro = pickPro(a);
        waitFor(() -> a.active);
        // The shot entry is chosen before the shot is added, so the tool is listening when the
        // medallion notifies.
        choose(a, a.shotLabel);
        pass(500);
        pro.addShot(7, 3, 1742913930L, 50.0621, 19.9370);
        waitFor(() -> {
            pass(200);
            return pro.shots.isEmpty();
        });
        // The notified shot's tag id 7 is listed in the tool.
        assertTrue(texts(a).toString(), texts(a).toString().contains("TagID = 7"));
    }

    @Test
    public void discoveryToolListsTheDevicesThePhoneFinds() throws Exception {
        DemoBTDiscoveryActivity a = open(DemoBTDiscoveryActivity.class, new Intent(RuntimeEnvironment.getApplication(), DemoBTDiscoveryActivity.class));
        android.bluetooth.BluetoothDevice gps = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(DeviceStandIns.gpsDevices().get(0).address);
        // The same ACTION_FOUND broadcast the system sends during discovery, carrying the GPS
        // device and an RSSI of -60.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.bluetooth.BluetoothDevice.ACTION_FOUND)
                .putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, gps).putExtra(android.bluetooth.BluetoothDevice.EXTRA_RSSI, (short) -60));
        pass(500);
        // The tool lists the GPS device by name with " Classic" added, and by its address.
        assertTrue(texts(a).toString(), texts(a).containsAll(java.util.Arrays.asList(gps.getName() + " Classic", gps.getAddress())));
    }

    /** The paired Pro medallion held connected by the app, as the play screen holds it (its BLE link on, the keeper's sync done). */
    private static void connectPro() throws Exception {
        ProMedallionDevice paired = pairedPro();
        // Switches on the paired medallion's BLE link mode, as the play screen does.
        ActionRepository.updateConnectionMode();
        // The connected device carries the Pro family name, as a bonded Pro medallion does on a
        // phone.
        shadowOf(paired.getDevice()).setName(TagUtils.DeviceFamily.PRO.getDisplayName());
        // The keeper holds the connection under MedallionConnectAction, the key that the cleanup
        // after each test removes.
        MedallionConnectionKeeper.getInstance().connect(paired.getDevice(), true, MedallionConnectAction.class);
        // Up to 40 rounds of 500 ms, 20 s in all, for the keeper to reach WORKING; the check below
        // fails the test if it never does.
        for (int i = 0; i < 40 && MedallionConnectionKeeper.getInstance().state.get() != MedallionConnectionKeeper.ConnectionState.WORKING; i++) pass(500);
        assertEquals(MedallionConnectionKeeper.ConnectionState.WORKING, MedallionConnectionKeeper.getInstance().state.get());
    }

    @Test
    public void uartToolSendsATextLineAndListsTheMedallionsLogLines() throws Exception {
        // The keeper is already connected before the tool opens and picks the same medallion.
        connectPro();
        DemoBTNordicUARTActivity a = openWithPro(DemoBTNordicUARTActivity.class);
        StandInMedallion pro = pickPro(a);
        waitFor(() -> a.connected);
        choose(a, a.sendLabel);
        // The latest alert dialog is the send prompt that choosing the send entry opened.
        android.app.AlertDialog send = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        List<View> fields = new ArrayList<>();
        collect(send.getWindow().getDecorView(), fields);
        // Every edit field in the prompt gets the line "status".
        for (View v : fields) if (v instanceof android.widget.EditText) ((android.widget.EditText) v).setText("status");
        press(send.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        // The medallion logs a line, which reaches the tool over the UART notifications.
        pro.log("GPS fix 3D");
        // the line follows the byte of the notifications' switch, which the link hands on as received too (GattConnection.onDescriptorWrite)
        waitFor(() -> {
            pass(200);
            return texts(a).stream().anyMatch(t -> t.endsWith("GPS fix 3D"));
        });
        assertTrue(pro.received.toString(), pro.received.contains("WRITE " + StandInMedallion.UART_RX + " " + StandInMedallion.hex("status\r\n".getBytes(StandardCharsets.US_ASCII))));
    }

    @Test
    public void tagAdvertisementToolListsATagsShot() throws Exception {
        Activity a = open(DemoBTTagAdvertiseActivity.class, new Intent(RuntimeEnvironment.getApplication(), DemoBTTagAdvertiseActivity.class));
        StandInTag tag = DeviceStandIns.tags().get(0);
        // A shot advertisement from the first tag, heard while the tool scans.
        DeviceStandIns.advertise(tag, tag.shot());
        pass(500);
        // The tool lists the tag by its address.
        assertTrue(texts(a).toString(), texts(a).contains(tag.address));
    }

    @Test
    public void tagLogsToolShowsTheDetailsOfATagThatAdvertises() throws Exception {
        open(DemoTagLogsActivity.class, new Intent(RuntimeEnvironment.getApplication(), DemoTagLogsActivity.class));
        StandInTag tag = DeviceStandIns.tags().get(0);
        // A double-tap advertisement makes the tool show the tag's details.
        DeviceStandIns.advertise(tag, tag.doubleTap());
        pass(500);
        // The toast's first line is the tag's address.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(tag.address + "\n"));
    }

    @Test
    public void medallionLogsToolListsTheLinesOfTheConnectedMedallion() throws Exception {
        // The medallion must already be connected, since the keeper hands the connected
        // medallion's lines to the tool.
        connectPro();
        Activity a = open(DemoMedallionLogsActivity.class, new Intent(RuntimeEnvironment.getApplication(), DemoMedallionLogsActivity.class));
        // The line is sent after the tool is open, so it arrives through the keeper's
        // notifications.
        DeviceStandIns.medallions().get(0).log("Battery 87%");
        // the line follows the level that the medallion sent when the keeper turned its notifications on (the keeper logs it too)
        waitFor(() -> {
            pass(200);
            return texts(a).stream().anyMatch(t -> t.endsWith("Battery 87%"));
        });
    }

    /** A later line's news lists the stored lines once more in place of the list, not after it. */
    @Test
    public void medallionLogsToolListsEachLineOnce() throws Exception {
        connectPro();
        Activity a = open(DemoMedallionLogsActivity.class, new Intent(RuntimeEnvironment.getApplication(), DemoMedallionLogsActivity.class));
        // Each line is logged and shown before the next is sent, so the second news arrives with
        // the first line already listed.
        for (String line : new String[]{"Round 12 saved", "Round 13 saved"}) {
            DeviceStandIns.medallions().get(0).log(line);
            waitFor(() -> {
                pass(200);
                return texts(a).stream().anyMatch(t -> t.endsWith(line));
            });
        }
        // The first line is counted after the second has arrived: a relisting placed after the
        // list would count it twice.
        assertEquals(1, texts(a).stream().filter(t -> t.endsWith("Round 12 saved")).count());
    }

    /**
     * The developer tools' build: detailed logs on (R.bool.detailed_logs, false in this build), with which MenuHelper offers the tools and
     * the keeper hands the medallion's log lines to its tool. Set before the app's code is compiled with the value.
     */
    private static void detailedLogs() throws Exception {
        // Calling it first makes any class initialisation it triggers run before the write below,
        // so that initialisation cannot overwrite the forced value.
        unnamed.AppUtils.isDetailedLogs();
        java.lang.reflect.Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        // The JDK's Unsafe instance is read from its private static field theUnsafe.
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
        java.lang.reflect.Field f = unnamed.AppUtils.LogConfig.class.getDeclaredField("detailedLogs");
        // Writes true directly at the static field's base and offset, which does not depend on the
        // field's modifiers.
        unsafe.putBoolean(unsafe.staticFieldBase(f), unsafe.staticFieldOffset(f), true);
    }

    @Test
    public void resetUiToolSendsResetAndRebootToTheConnectedMedallion() throws Exception {
        // The keeper holds the medallion's link before the tool picks it.
        connectPro();
        DemoBTResetMedallionUIActivity a = openWithPro(DemoBTResetMedallionUIActivity.class);
        StandInMedallion pro = pickPro(a);
        // Leaves time for both commands to be written and for the reboot's answer to arrive.
        pass(1500);
        assertTrue(pro.received.toString(), pro.received.containsAll(java.util.Arrays.asList(
                "WRITE " + StandInMedallion.UART_RX + " " + StandInMedallion.hex("RESET_SLG\r\n".getBytes(StandardCharsets.US_ASCII)),
                "WRITE " + StandInMedallion.UART_RX + " " + StandInMedallion.hex("REBOOT\r\n".getBytes(StandardCharsets.US_ASCII)))));
        assertTrue(a.socket == null && ShadowDialog.getLatestDialog().isShowing()); // the reboot's answer ends the link and shows the result
    }
}
