package org.melriria.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import devices.DeviceStandIns;
import devices.StandInGpsDevice;
import org.melriria.game.JobTest;
import org.melriria.game.R;
import org.melriria.game.data.model.MarketingCampaign;
import org.melriria.game.ui.demo.DemoBTDiscoveryActivity;
import org.melriria.game.ui.demo.DemoBTStartActivity;
import org.melriria.game.ui.remy.marketing.RemyMarketingActivity;
import org.melriria.game.ui.remy.marketing.RemyMarketingScreensBottomView;
import unnamed.ActionRepository;
import unnamed.BluetoothDeviceInfo;
import unnamed.BluetoothFirmwareManager;
import unnamed.ConnectionManager;
import unnamed.PlayGolfFragment;

/** The device tools (ui/demo), the medallion marketing screens, the classic GPS device, firmware and aGPS runs, with the stand-in devices (stubs/devices). */
@RunWith(RobolectricTestRunner.class)
public class DevicesToolsJobsTest extends DeviceScreens {

    @Before
    public void devices() throws Exception {
        // Reset runs before installDefaults, so devices added by an earlier test in the same
        // process do not reach this one.
        DeviceStandIns.reset();
        DeviceStandIns.installDefaults();
        // Granted up front so that the scanning and connecting code runs past its permission
        // checks.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    /**
     * Builds and fully sets up whatever screen `from` started last. Robolectric removes that
     * intent from its queue, so each call takes the next started screen.
     */
    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The class is found by the name in the intent's component, so only explicit intents
            // work here. A name with no class becomes an AssertionError instead of a checked
            // exception.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void medallionAdvertisementToolListsTheAdvertisingMedallionAndHandsItBack() throws Exception {
        Activity start = Robolectric.buildActivity(DemoBTStartActivity.class).setup().get();
        ListView menu = ((DemoBTStartActivity) start).getListView();
        // The menu rows are clicked by position, so this count guards the indexes 3 and 1 used
        // below.
        assertEquals(11, menu.getAdapter().getCount());
        menu.performItemClick(null, 3, 3); // Discovery
        // This assert consumes the Discovery intent, so next() then gets the Medallion
        // Advertisement screen and not Discovery.
        assertEquals(DemoBTDiscoveryActivity.class, classOf(shadowOf(start).getNextStartedActivity()));
        menu.performItemClick(null, 1, 1); // Medallion Advertisement
        Activity scan = next(start);
        pass(500);
        // The advertisement is sent only after the scan screen has run 500 ms, so its scan is
        // already listening.
        DeviceStandIns.advertise(DeviceStandIns.medallions().get(0));
        pass(500);
        assertTrue(texts(scan).toString(), texts(scan).contains("ID: 1234567"));
        ListView rows = ((org.melriria.game.ui.base.ListActivity) scan).getListView();
        rows.performItemClick(null, 0, 0); // bonded: handed back at once
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void marketingScreensFromTheBannerOrderThroughTheCampaignLink() throws Exception {
        MarketingCampaign campaign = new MarketingCampaign();
        campaign.setBuyURL("https://shop.example/pro?ref=app");
        // The end time is in epoch seconds, one hour after now.
        campaign.setEndTime(System.currentTimeMillis() / 1000 + 3600);
        Application app = RuntimeEnvironment.getApplication();
        Activity a = Robolectric.buildActivity(RemyMarketingActivity.class,
                RemyMarketingActivity.launcher.createIntent(app, campaign, PlayGolfFragment.TAG)).setup().get();
        settle(300);
        RemyMarketingScreensBottomView bottom = a.findViewById(R.id.remy_marketing_screens_bottom);
        views(a);
        assertTrue(bottom.isShown() && bottom.getHeight() > 0);
        bottom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bottom.getWidth() * 0.8f, bottom.getHeight() * 0.5f, 0)); // order now, as the view hit-tests its button
        bottom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bottom.getWidth() * 0.8f, bottom.getHeight() * 0.5f, 0));
        Intent order = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, order.getAction());
        assertEquals("https://shop.example/pro?ref=app", order.getDataString());

        // This is the same campaign, opened with a source tag other than PlayGolfFragment.TAG, and
        // the screen finishes during setup.
        Activity unknown = Robolectric.buildActivity(RemyMarketingActivity.class,
                RemyMarketingActivity.launcher.createIntent(app, campaign, "elsewhere")).setup().get();
        assertTrue(unknown.isFinishing());
    }

    /** The golfer's classic GPS device is stored, the app's classic link listens, and the device connects to it. */
    private StandInGpsDevice connectedGps() throws Exception {
        StandInGpsDevice gps = DeviceStandIns.gpsDevices().get(0);
        DeviceStandIns.serveClassicLink();
        BluetoothDeviceInfo.create(42L, gps.address);
        BluetoothFirmwareManager.getInstance();
        ActionRepository.notifyDevicesChanged();
        pass(500);
        DeviceStandIns.connectGps(gps, DeviceStandIns.classicServerSocket());
        pass(1000);
        return gps;
    }

    @After
    public void classicLinkOff() {
        // Without this reset, the classic link that connectedGps started would stay bound into the
        // next test.
        ConnectionManager.getInstance().setConnectionMode(ConnectionManager.ConnectionMode.NONE, null);
    }

    @Test
    public void gpsDeviceScreenShowsItsInfoAndFilesAndDownloadsItsRound() throws Exception {
        StandInGpsDevice gps = connectedGps();
        Activity a = Robolectric.buildActivity(DeviceFileList.class).setup().get();
        pass(3000);
        // The serial number and firmware version are each shown with a leading space, as the list
        // entries spell out.
        assertTrue(texts(a).toString(), texts(a).containsAll(Arrays.asList(" " + gps.serialNumber, " " + gps.firmwareVersion, "1")));
        press(find(a, "Get rounds"));
        pass(3000);
        // A round with no local copy is requested from offset 0 for the whole file's byte length.
        assertTrue(gps.received.toString(), gps.received.contains("AMT,FLRCK,AMT_2503_142530,0," + gps.files.get("AMT_2503_142530").length));
        assertTrue(texts(a).toString(), texts(a).contains("Upload rounds"));
    }
}
