package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public abstract class NotificationHelper {

	/**
	 * Returns null when the user has blocked the channel, so callers must check before posting.
	 */
	public static Notification recoverNotification(final Context context,
	                                               final NotificationManager notificationManager,
	                                               final Notification notification,
	                                               final String id,
	                                               final String name) {
		ChannelSetup.ensureInitialized();

		//Create Channel Description
		NotificationChannel notificationChannel =
				ChannelFactory.create(id, name, NotificationManager.IMPORTANCE_DEFAULT);

		// Register channel with system - user can change importance or disable if desired
		notificationManager.createNotificationChannel(notificationChannel);

		// When the user disables notifications entirely, the notification channel's importance is
		// IMPORTANCE_NONE.
		if (notificationManager.getNotificationChannel(id).getImportance() == 0) {
			return null;
		}

		// Rebuilds notification to use the channel
		Notification.Builder recoveredBuilder = Notification.Builder.recoverBuilder(context, notification);
		// The rebuilt copy is bound to the channel id, as it must be for posting on Android 8 and
		// later.
		recoveredBuilder.setChannelId(id);

		return recoveredBuilder.build();
	}

	public static boolean isChannelEnabled(final NotificationManager notificationManager, final String id) {
		final NotificationChannel downloadChannel = notificationManager.getNotificationChannel(id);
		// A channel that does not exist yet counts as enabled; only IMPORTANCE_NONE counts as
		// disabled.
		return downloadChannel == null ||
				downloadChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
	}
}
