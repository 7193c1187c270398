/*
 * Creates a platform notification builder that posts to the given channel id.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;

public abstract class NotificationBuilders {

    public static Notification.Builder createChannelBuilder(Context context, String chanId){
        return new Notification.Builder(context, chanId);
    }
}
