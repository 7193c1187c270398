/*
 * Handles taps on an invite notification. On the accept action it opens MainActivity with the
 * notification's extras. For every action it then starts GCMDeleteService with the same extras.
 */
package org.melriria.game.data.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.melriria.game.R;
import org.melriria.game.data.service.GCMDeleteService;
import org.melriria.game.ui.MainActivity;

import unnamed.AppUtils;
import unnamed.Logger2;

public class NotificationInviteReceiver extends BroadcastReceiver {
    public static final String TAG = AppUtils.getClassName(NotificationInviteReceiver.class);

    @Override
    public void onReceive( Context context, Intent intent ) {
        new StringBuilder().append( "onReceive:" ).append( intent.getAction() );

        // Below Android 12 it first closes open system dialogs such as the notification shade,
        // because the platform restricts that broadcast for apps from Android 12.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.S ) {
            context.sendBroadcast( new Intent( Intent.ACTION_CLOSE_SYSTEM_DIALOGS ) );
        }

        try {
            if ( context.getString( R.string.accept_invite ).equals( intent.getAction() ) ) {
                Intent activityIntent = new Intent( context, MainActivity.class );
                activityIntent.putExtras( intent.getExtras() );
                // NEW_TASK is needed because a receiver's context is not an Activity.
                activityIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                context.startActivity( activityIntent );
            }
            Intent  serviceIntent = new Intent( context, GCMDeleteService.class );
            serviceIntent.putExtras( intent.getExtras() );
            context.startService( serviceIntent );
        } catch ( Exception e ) {
            Logger2.error( TAG, "Handled - NotificationInviteReceiver.onReceive:" + e, e );
        }
    }
}
