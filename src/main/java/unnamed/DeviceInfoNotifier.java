/*
 * Sends a local broadcast with no extras, so only receivers registered in this process for ACTION
 * hear it.
 */
package unnamed;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.melriria.game.MelriRiaApplication;

/** Tells the app that the classic device's information (BluetoothDeviceUtil.getDeviceInfo) changed. */
public final class DeviceInfoNotifier {

    /**
     * Receivers must register an IntentFilter for exactly this string to be told.
     */
    public static final String ACTION = "org.melriria.game.device_info_changed";

    private DeviceInfoNotifier() {
    }

    public static void notifyChanged() {
        LocalBroadcastManager.getInstance(MelriRiaApplication.getInstance()).sendBroadcast(new Intent(ACTION));
    }
}
