/*
 * Registers the app's Android notification channels and maps each kind of notification to one
 * channel. Each enum constant holds a string resource id that resolves to its channel id. Each
 * constant also overrides createNotification to build a channel with its own title and importance,
 * and for some constants lights, vibration or lock-screen settings. createNotificationChannels
 * builds a channel for every constant and hands them all to NotificationManager in one call,
 * returning early below Android 8.0.
 */
package org.melriria.game.data.model

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import org.melriria.game.R

/**
 * The suppression covers the API 26 channel class used by every constant. The only runtime guard
 * is the SDK check in createNotificationChannels, so createNotification must not be reached on
 * older devices.
 */
@SuppressLint("NewApi")
enum class NotificationChannel(val id: Int) {

    UNKNOWN(R.string.notification_channel_id_default) {
        override fun createNotification(context: Context): android.app.NotificationChannel {
            return android.app.NotificationChannel(getChannelId(context), context.getString(R.string.notificationTitleChannelGeneric), NotificationManager.IMPORTANCE_DEFAULT)
        }
    },

    FOLLOWER(R.string.notification_channel_id_new_follower) {
        override fun createNotification(context: Context): android.app.NotificationChannel {
            return android.app.NotificationChannel(getChannelId(context), context.getString(R.string.notificationTitleNewFollower), NotificationManager.IMPORTANCE_DEFAULT)
        }
    },

    SIGNED(R.string.notification_channel_id_signed_round) {
        override fun createNotification(context: Context): android.app.NotificationChannel {
            return android.app.NotificationChannel(getChannelId(context), context.getString(R.string.notificationTitleRoundSigned), NotificationManager.IMPORTANCE_DEFAULT)
        }
    },

    COMMENTED(R.string.notification_channel_id_commented) {
        override fun createNotification(context: Context): android.app.NotificationChannel {
            return android.app.NotificationChannel(getChannelId(context), context.getString(R.string.notificationTitleCommentedRound), NotificationManager.IMPORTANCE_DEFAULT)
        }
    },

    CHALLENGE(R.string.notification_channel_id_challenges) {
        override fun createNotification(context: Context): android.app.NotificationChannel {
            return android.app.NotificationChannel(getChannelId(context), context.getString(R.string.notificationTitleChannelChallenges), NotificationManager.IMPORTANCE_DEFAULT)
        }
    },

    INVITED(R.string.notification_channel_id_invited) {
        override fun createNotification(context: Context): android.app.NotificationChannel {
            // This is the only high-importance channel. The vibration pattern below alternates off
            // and on durations in milliseconds, so it starts with a 100 ms wait and then vibrates
            // for 200 ms.
            return android.app.NotificationChannel(getChannelId(context), context.getString(R.string.notificationTitleChannelChallengeInvite), NotificationManager.IMPORTANCE_HIGH).apply {
                enableLights(true)
                lightColor = Color.RED
                enableVibration(true)
                vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
                setShowBadge(true)
            }
        }
    },

    LOCATION(R.string.notification_channel_id_location) {
        override fun createNotification(context: Context): android.app.NotificationChannel {
            // Low importance, private lock-screen visibility and no vibration or lights keep
            // location notices quiet and hide their content on a locked screen.
            return android.app.NotificationChannel(getChannelId(context), context.getString(R.string.notificationTitleChannelLocation), NotificationManager.IMPORTANCE_LOW).apply {
                lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                enableVibration(false)
                enableLights(false)
            }
        }
    }
    ;

    /**
     * The resource id is resolved on each call, so the id field holds a resource reference and not
     * the channel id string itself.
     */
    fun getChannelId(context: Context):String {
        return context.getString(id)
    }

    abstract fun createNotification(context: Context):android.app.NotificationChannel

    companion object {
        @JvmStatic
        fun createNotificationChannels(context: Context) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                //No needed notifications for android SDK < 26 (Oreo)
                return
            }

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // values() yields one channel per constant in declaration order. Android keeps the
            // importance and behaviour of channels it has already registered, so edits to those
            // settings apply only to ids not yet created on the device.
            notificationManager.createNotificationChannels(values().map { it.createNotification(context)})
        }
    }
}
