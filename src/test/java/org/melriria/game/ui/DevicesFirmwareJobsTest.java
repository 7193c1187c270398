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
import org.melriria.game.JobTest;
import org.melriria.game.R;
import org.melriria.game.ui.remy.settings.DeviceSettingsActivity;
import unnamed.ConnectionManager;
import unnamed.MedallionConnectionKeeper;
import unnamed.ProMedallionDevice;

/** The medallion's firmware update and the developer tool screens (ui/demo), with the stand-in devices (stubs/devices) and the backend stand-in's firmware releases. */
@RunWith(RobolectricTestRunner.class)
public class DevicesFirmwareJobsTest extends JobTest {
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Before
    public void devices() throws Exception {
        DeviceStandIns.reset();
        DeviceStandIns.installDefaults();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        signup("alice", "Alice", "Golfer");
        login("alice");
    }

    /** The screens go, and with them their hold on the medallion's connection and the link mode. */
    @After
    public void closeScreens() throws Exception {
        for (ActivityController<? extends Activity> c : opened) c.pause().stop().destroy();
        pass(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)); // the keeper lets the connection go 30 s later
        waitFor(() -> MedallionConnectionKeeper.getInstance().state.get() == MedallionConnectionKeeper.ConnectionState.NOT_CONNECTED);
        ConnectionManager.getInstance().setConnectionMode(ConnectionManager.ConnectionMode.NONE, null);
    }

    private <A extends Activity> A open(Class<A> screen, Intent intent) throws InterruptedException {
        ActivityController<A> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        pass(500);
        return c.get();
    }

    /** Lets the time pass on the clock too: the Bluetooth links post delayed steps. */
    private static void pass(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static void clickInDialog(String text) {
        List<View> all = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), all);
        for (View v : all) if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            v.performClick();
            return;
        }
        throw new AssertionError("no " + text + " in the dialog");
    }

    /** The Pro medallion as the setup wizard leaves it, on hardware 0x21 with firmware 8.1.0. */
    private static ProMedallionDevice pairedPro() {
        ProMedallionDevice m = ProMedallionDevice.createAndStore(1234567, "C0:FF:EE:00:00:01");
        m.updateDetails("MelriRia PRO", 1234567L, m.getModelNumber(), "0x21", "8.1.0", m.getHardwareRevision(), (byte) 87, m.getSoftwareRevision(), m.getManufacturer());
        return m;
    }

    @Test
    public void firmwareUpdateFromDeviceSettingsDownloadsTheNewerReleaseAndQueuesItForTheMedallion() throws Exception {
        ProMedallionDevice paired = pairedPro();
        DeviceStandIns.medallions().get(0).hardwareRevision = "0x21"; // the medallion tells the settings what it is
        Activity a = open(DeviceSettingsActivity.class,
                DeviceSettingsActivity.createIntent(RuntimeEnvironment.getApplication(), paired.getDevice(), false, false, false));
        find(a, a.getString(R.string.dialog_firmware_update_title)).performClick();
        pass(300);
        clickInDialog(a.getString(R.string.button_ok_caps));
        waitFor(() -> {
            pass(200);
            return paired.getRecord() != null && paired.getTagFirmware() != null;
        });
        assertEquals("8.2.0", paired.getRecord().getVersion());
        assertArrayEquals("MELRIRIA MEDALLION FIRMWARE 8.2.0 FOR HW 0x21".getBytes(StandardCharsets.US_ASCII), paired.getRecord().getData());
        assertEquals("1.1.0.0", paired.getTagFirmware().getVersion());
        assertEquals(a.getString(R.string.message_new_fw_available_for_update, a.getString(R.string.title_tag), "1.1.0.0"), ShadowToast.getTextOfLatestToast());
    }
}
