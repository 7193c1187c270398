package org.melriria.game.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.melriria.game.JobTest;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.MedallionConnectionKeeper;

/** What the device job tests share: the screens they open, the clock they let pass, and the medallion's connection let go after a test. */
abstract class DeviceScreens extends JobTest {
    protected final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    protected <A extends Activity> A open(Class<A> screen, Intent intent) throws InterruptedException {
        ActivityController<A> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        pass(500);
        return c.get();
    }

    /** Lets the time pass on the clock too: the Bluetooth links post delayed steps. */
    protected static void pass(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The screens go, and with them their hold on the medallion's connection (it would live on into the next tests). */
    protected void closeScreensAndLetTheMedallionGo() throws Exception {
        for (ActivityController<? extends Activity> c : opened) c.pause().stop().destroy();
        pass(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)); // the keeper lets the connection go 30 s later
        waitFor(() -> MedallionConnectionKeeper.getInstance().state.get() == MedallionConnectionKeeper.ConnectionState.NOT_CONNECTED);
        // the app's process ends with the test: the receivers that the keeper registered go with its application
        MedallionConnectionKeeper keeper = MedallionConnectionKeeper.getInstance();
        keeper.started.set(false);
        keeper.btStateReceiver = null;
        keeper.trackwaySyncedReceiver = null;
    }
}
