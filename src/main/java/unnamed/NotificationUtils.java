/*
 * Returns the manager's active notifications, a StatusBarNotification array handed back typed as
 * Parcelable[].
 */
package unnamed;

import android.app.NotificationManager;
import android.os.Parcelable;

public abstract class NotificationUtils {

    public static Parcelable[] getActiveNotificationsArray(NotificationManager notificationManager) {
        return notificationManager.getActiveNotifications();
    }
}
