/*
 * Turns Firebase Cloud Messaging traffic into app behaviour: data messages become local broadcasts
 * or system notifications, and new tokens are sent to the server and subscribed to topics. A
 * non-silent message is handed to a NotificationWorker thread, which calls the synchronized
 * showNotification. That method bumps two unseen counters, posts a notification, and appends it to
 * the string set stored under "notis". Once that set holds more than one entry, showInboxSummary
 * posts a grouped summary built from the same set under the fixed id 555. onDeletedMessages resets
 * the counter that showNotification increments.
 */
package org.melriria.game.data.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.text.Spannable
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import android.webkit.URLUtil
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.nostra13.universalimageloader.core.ImageLoader
import java.util.Calendar
import org.melriria.game.MelriRiaApplication
import org.melriria.game.R
import org.melriria.game.data.model.DeviceToken
import org.melriria.game.data.model.Notification
import org.melriria.game.data.model.NotificationType
import org.melriria.game.ui.MainActivity
import org.melriria.game.ui.NotificationsActivity
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import unnamed.JsonUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.PreferenceStore
import unnamed.SdkVersionGate
import unnamed.ServerApi
import unnamed.UserSession
import unnamed.debug
import unnamed.error
import unnamed.info
import unnamed.AppUtils.joinStrings
import unnamed.makeLogTag
import unnamed.Logger4.verbose
import unnamed.warn

class MyInstanceIDListenerService : FirebaseMessagingService() {

    override fun onDeletedMessages() {
        super.onDeletedMessages()
        // Resets to 0 the value that showNotification reads, increments and passes to setNumber,
        // so the count starts over after the server drops pending messages.
        MelriRiaApplication.setConnectionType(0)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        verbose(logTag, "onMessageReceived from:" + remoteMessage.from)

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            val data = remoteMessage.data
            // A missing "message" becomes "" so getTypeByMessage always gets a non-null string.
            val message = data["message"] ?: ""
            val avatar = data["avatar"]
            val url = data["url"]

            // A blank avatar or the literal text "null" both become "", which showNotification
            // treats as having no large icon.
            val avatarUrl = if(TextUtils.isEmpty(avatar) || avatar == "null") "" else avatar
            val type = NotificationType.getTypeByMessage(message)
            // Silent types never reach showNotification; broadcastPress forwards only
            // NASSAU_PRESS_CREATED, so other silent types are dropped.
            if (type.isSilent()) broadcastPress(applicationContext, message, type)
            else startNotificationThread(applicationContext, message, avatarUrl, url, type)

        }

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            // A notification payload is only logged; only the data map above produces any output.
            warn(logTag, "onMessageReceived Notification feature not yet implemented")
        }

    }

    override fun onNewToken(refreshedToken: String) {
        super.onNewToken(refreshedToken)
        debug(logTag, "onNewToken - $refreshedToken")
        // The token goes to the server before topic subscription starts, and a failed registration
        // does not stop the subscriptions.
        registerToken(refreshedToken)
        subscribeTopics()
    }


    override fun onSendError(msgId: String, error: Exception) {
        super.onSendError(msgId, error)
        warn(logTag, "onSendError msId:$msgId, error:$error")
    }

    /**
     * Sends the token to the server.
     *
     * @param fcmToken The new fcmToken.
     */
    fun registerToken(fcmToken: String) {
        try {
            // Blocking server call; any exception, including a parse failure, is logged and
            // swallowed, so a failed registration is not retried here.
            val response = ServerApi.registerDeviceToken(fcmToken, logTag)
            info(logTag, "sendRegistrationToServer - response:$response")
            val token = JsonUtils.fromJson(response.toString(), DeviceToken::class.java)
            // The parsed DeviceToken is used only for logging its id.
            if (token != null) info(logTag, "registerToken:" + token.id)

        } catch (e: Exception) {
            error(logTag, "Handled - sendRegistrationToServer:$e", e)
        }
    }

    /**
     * Subscribe to the topics listed in [topics].
     */
    fun subscribeTopics() {
        for (topic in topics) {
            // Subscription is asynchronous; the listener only logs the outcome and nothing retries
            // a failed subscription.
            FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener { task ->
                debug(logTag, "Subscribed to $topic ${if (task.isSuccessful) "successfully" else "failed"} ")
            }
        }
    }

    /**
     * Runs showNotification off the calling thread, since it may load the avatar image
     * synchronously over the network.
     */
    internal class NotificationWorker(private val context: Context, private val message: String?, private val avatar: String?, private val url: String?, private val type: NotificationType) : Runnable {
        private var worker: Thread? = null
        fun start() {
            worker = Thread(this)
            worker!!.start()
        }

        override fun run() {
            showNotification(context, message, avatar, url, type)
            // Drops the thread reference once the work is done; each worker is started only once.
            worker = null
        }
    }

    companion object {

        private val logTag = makeLogTag(MyInstanceIDListenerService::class.java)
        private val topics = arrayOf("global")

        /**
         * Sends the whole message text as the "message" extra on the local
         * "press_received_broadcast" action.
         */
        private fun broadcastPress(context: Context, message: String, type: NotificationType) {
            if(type == NotificationType.NASSAU_PRESS_CREATED) {
                val intent = Intent("press_received_broadcast")
                intent.putExtra("message", message)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
        }

        /**
         * Starts one new thread per message; the synchronized showNotification makes the threads
         * run one after another.
         */
        fun startNotificationThread(context: Context, message: String?, avatar: String?, url: String?, type: NotificationType) {
            val nw = NotificationWorker(context, message, avatar, url, type)
            nw.start()
        }

        private fun showInboxSummary(context: Context, value: Set<String>) {
            val mSmallIcon = BitmapFactory.decodeResource(context.resources, R.drawable.myclubs_dash_gglogo)
            val mBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.playgolf_banner)
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // The count in the title is the size of the whole set, including entries skipped below
            // as empty or unparsable.
            val builder = NotificationCompat.InboxStyle()
                    .setBigContentTitle("${value.size} new notifications")
                    .setSummaryText(context.getString(R.string.app_name))

            val span = StyleSpan(Typeface.BOLD)
            for (xml in value) {
                if(TextUtils.isEmpty(xml)) continue
                // Entries that parseNotification cannot read are left out of the inbox lines but
                // stay in the stored set.
                val notification = Notification.parseNotification(xml) ?: continue
                val tss = Spannable.Factory.getInstance().newSpannable(notification.message)

                // ONLY SPAN WHEN theres something to span
                val spanIndex = notification.spanEnd

                // Bolds characters 0 to spanEnd; -1 means nothing to bold, so the line is added
                // plain.
                if (spanIndex != -1) tss.setSpan(span, 0, spanIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                builder.addLine(tss)
            }

            val intent = Intent(context, NotificationsActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("notiId", 555)

            val taskStackBuilder = TaskStackBuilder.create(context)
            taskStackBuilder.addParentStack(MainActivity::class.java)
            taskStackBuilder.addNextIntent(intent)

            val pendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)

            val intent0 = Intent(context, GCMDeleteService::class.java)
            intent0.putExtra("notiId", 555)

            // The flags come from DeleteFlagsSupplier; pick returns Any, so the cast to Int is
            // needed.
            val flags = SdkVersionGate.helper.pick(SdkVersionGate.ApiLevel.V23, DeleteFlagsSupplier()) as Int
            val piDelete = PendingIntent.getService(context, 0, intent0, flags)
            val notBuilder = NotificationCompat.Builder(context, "555").apply {
                setContentTitle("${value.size} new notifications")
                setContentText(context.getString(R.string.app_name))
                setWhen(Calendar.getInstance().timeInMillis)
                setSmallIcon(R.drawable.ic_stat_notificationicon).setLargeIcon(mSmallIcon)
                setStyle(builder).setGroup("group_key").setGroupSummary(true).setNumber(value.size)
                setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                setContentIntent(pendingIntent).setDeleteIntent(piDelete).build()

                // The wearable background is added only below the V29 level.
                SdkVersionGate.helper.runIfBelow(SdkVersionGate.ApiLevel.V29) { extend(NotificationCompat.WearableExtender().setBackground(mBitmap)) }
            }
            // The fixed id 555 makes each summary replace the previous one instead of stacking.
            nm.notify(555, notBuilder.build())
        }

        /**
         * Synchronized on the companion, so worker threads cannot interleave the
         * read-increment-write of the counters or the read-modify-write of the "notis" set.
         */
        @Synchronized
        private fun showNotification(context: Context, message: String?, largeIconUrl: String?, url: String?, type: NotificationType) {

            // Without a stored password nothing is shown and no counter or stored set is touched.
            if(TextUtils.isEmpty(UserSession.getPassword())) return info(logTag, "GameGolfNotification:Bypassed")

            info(logTag, "{'message':'$message','avatar':'$largeIconUrl','url':'$url'}")

            var mBitmap: Bitmap? = null

            var bUrl: String? = largeIconUrl
            if (!TextUtils.isEmpty(largeIconUrl)) {

                // Hand-rolled trim: it moves start forward past characters up to the space
                // character, then moves end back the same way.
                var loop = true  // still looking for the first non-whitespace character
                var start = 0  // index of first non-whitespace character
                var end = largeIconUrl!!.length - 1   // index of last non-whitespace character

                while (start <= end) {
                    val c = largeIconUrl[if (loop) start else end]
                    if (loop) {
                        if (c > ' ') loop = false else start++
                    } else {
                        if (c > ' ') break else end--
                    }
                }

                val slug = largeIconUrl.subSequence(start, end + 1).toString()
                bUrl = if (slug.startsWith("http")) slug else "http:$slug"
                // The %SIZE% placeholder is replaced only in the URL passed to the loader; bUrl
                // keeps it for the Notification built below.
                if (URLUtil.isValidUrl(bUrl)) mBitmap = ImageLoader.getInstance().loadImageSync(bUrl.replace("%SIZE%", "medium"))
            }

            // Both counters go up by one per shown notification; for example a stored value of 2
            // becomes 3, and that 3 is shown through setNumber.
            val notificationCount = MelriRiaApplication.getConnectionType() + 1
            val notiCount = UserSession.getUnseenNotifications() + 1
            MelriRiaApplication.setConnectionType(notificationCount)
            UserSession.setUnseenNotifications(notiCount)

            // A failed count broadcast is only logged, so the notification is still posted.
            try {
                broadcastNotificationCount(context, notiCount)
            } catch (e: Exception) {
                warn(logTag, "Handled - generateNotification: $e", e)
            }

            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val localNotification = Notification.Builder(context, message, bUrl, url, type).build()

            //Add the notification to the Notification Center
            //noinspection SpellCheckingInspection
            val notiSet = PreferenceStore.getInstance().getStringSet("notis", HashSet()) ?: return
            // Works on a new HashSet; the result is written back under "notis" after the
            // notification is posted.
            val notifications = notiSet.toHashSet()
            verbose(logTag, "before - notiSet:${joinStrings(notifications, "::")}")

            val taskStackBuilder = TaskStackBuilder.create(context)

            taskStackBuilder.addParentStack(MainActivity::class.java)
            taskStackBuilder.addNextIntent(Intent(context, MainActivity::class.java))
            // Back stack: MainActivity's parents, then MainActivity, then the notification's own
            // intent on top, so Back returns to MainActivity.
            taskStackBuilder.addNextIntent(localNotification.resultIntent)

            val resultPendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
            val deleteIntent = localNotification.deleteIntent
            // The flags come from ContentFlagsSupplier, which returns the same pair of values as
            // DeleteFlagsSupplier.
            val flags = SdkVersionGate.helper.pick(SdkVersionGate.ApiLevel.V23, ContentFlagsSupplier()) as Int

            val piDelete = PendingIntent.getService(context, 0, deleteIntent, flags)
            val builder = NotificationCompat.Builder(context, localNotification.channelId)
                    .setSmallIcon(R.drawable.ic_stat_notificationicon)
                    .setContentTitle(localNotification.title)
                    .setAutoCancel(true)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(localNotification.span))
                    .setContentText(localNotification.span)
                    .setSubText(localNotification.span)
                    .setWhen(Calendar.getInstance().timeInMillis)
                    .setContentIntent(resultPendingIntent)
                    .setNumber(notificationCount)
                    .setDeleteIntent(piDelete)
                    .setGroup("group_key")
                    .setPriority(localNotification.priority)
                    .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                    .setDefaults(20)

            val actions = localNotification.actions
            if (actions != null && !actions.isEmpty()) {
                for (act in actions) builder.addAction(act)
            }

            if (mBitmap != null) builder.setLargeIcon(mBitmap)
            builder.setColor(ContextCompat.getColor(context, R.color.american_red))
            val notification = builder.build()

            // The set is keyed by toString(), so a notification whose string equals one already
            // stored adds no new entry.
            notifications.add(localNotification.toString())
            nm.notify(localNotification.id, notification)
            PreferenceStore.getInstance().edit().putStringSet("notis", notifications).apply()
            verbose(logTag, "after - notiSet:${joinStrings(notifications, "::")}")
            // A single stored notification gets no summary; from the second one on, each call
            // rebuilds the summary.
            if(notifications.size > 1) { showInboxSummary(context, notifications) }
        }

        /**
         * Local-only broadcast carrying the new unseen total as "notification_count".
         */
        private fun broadcastNotificationCount(context: Context, count: Int) {
            val intent = Intent("org.melriria.NOTIFICATION_RECEIVER")
            intent.putExtra("notification_count", count)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }

        /** PendingIntent flags for the summary's delete intent, chosen by API level. */
        private class DeleteFlagsSupplier : SdkVersionGate.VersionBranch {
            override fun atOrAbove(): Any {
                // At or above V23 the delete PendingIntent is immutable; below it,
                // FLAG_UPDATE_CURRENT is used.
                return PendingIntent.FLAG_IMMUTABLE
            }

            override fun below(): Any {
                return PendingIntent.FLAG_UPDATE_CURRENT
            }
        }

        /** PendingIntent flags for a notification's delete intent, chosen by API level. */
        private class ContentFlagsSupplier : SdkVersionGate.VersionBranch {
            override fun atOrAbove(): Any {
                return PendingIntent.FLAG_IMMUTABLE
            }

            override fun below(): Any {
                return PendingIntent.FLAG_UPDATE_CURRENT
            }

        }

    }
}
