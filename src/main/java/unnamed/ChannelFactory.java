/*
 * Creates Android notification channels from an id, a display name and an importance level.
 */
package unnamed;

import android.app.NotificationChannel;

/**
 * Creates notification channels.
 */
final class ChannelFactory {
    private ChannelFactory() {
    }

    static NotificationChannel create(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
