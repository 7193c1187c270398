/*
 * Reacts to three connectivity broadcasts. A Wi-Fi network state change that reports a connected
 * network calls LogSender.flush. A system connectivity change, or the app's own local broadcast,
 * posts the current network_state flag to the BluetoothActionManager singleton.
 */
package org.melriria.game.data.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.melriria.game.action.base.BluetoothActionManager;

import unnamed.LogSender;
import unnamed.AppUtils;

public class ConnectivityReceiver extends BroadcastReceiver {
    public static final String TAG = AppUtils.getClassName(ConnectivityReceiver.class);
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            final NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null && networkInfo.isConnected()) {
                new StringBuilder().append("Wifi is connected: ").append(String.valueOf(networkInfo));
                LogSender.flush();
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // The flag is false when there is no active network, so losing every network still
            // posts a state and reports it as disconnected.
            final boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
            BluetoothActionManager.getInstance().postDeviceState("network_state",isConnected,0L);
        } else if ("org.melriria.CONNECTIVITY_CHANGE_LOCAL".equals(intent.getAction())) {
            // A local broadcast without the network_state extra defaults to false and is reported
            // as disconnected.
            boolean isNetworkConnected = intent.getBooleanExtra("network_state",false);
            BluetoothActionManager.getInstance().postDeviceState("network_state",isNetworkConnected,0L);
        }
    }
}
