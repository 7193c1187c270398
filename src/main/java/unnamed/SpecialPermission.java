package unnamed;

import android.content.Context;
import android.provider.Settings;

/**
 * Permissions that the user grants on a system settings screen rather than in a runtime dialog.
 */
public enum SpecialPermission {
    SYSTEM_ALERT_WINDOW {
        @Override
        public boolean isGranted(Context context) {
            return context != null && Settings.canDrawOverlays(context);
        }
    },
    WRITE_SETTINGS {
        @Override
        public boolean isGranted(Context context) {
            return context != null && Settings.System.canWrite(context);
        }
    };

    public abstract boolean isGranted(Context context);
}
