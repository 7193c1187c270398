/*
 * Unpacks a gzip-compressed JSON payload from the nearby extra and hands the parsed object to the
 * listener given at construction.
 */
package org.melriria.game.data.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.Logger2;

public class NearByCoursesReceiver extends BroadcastReceiver {
    public static final String TAG = AppUtils.getClassName(NearByCoursesReceiver.class);
    public final OnNearbyCoursesListener listener;
    public NearByCoursesReceiver(OnNearbyCoursesListener listener) {
        this.listener = listener;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) {
            return;
        }

        // Decoding and parsing failures, and an OutOfMemoryError from a large payload, are logged
        // and the broadcast is dropped, so the listener is not called.
        try {
            String jsonString = AppUtils.gunzipString(intent.getByteArrayExtra("nearby"));
            JSONObject nearbyCourses = new JSONObject(jsonString);
            listener.onCoursesReceived(nearbyCourses);
        } catch (OutOfMemoryError | Exception e) {
            Logger2.error(TAG,"Handled - NearByCoursesReceiver:"+e,e);
        }
    }

    public interface OnNearbyCoursesListener {
        void onCoursesReceived(JSONObject nearByCourses);
    }
}
