/*
 * Reports whether the app may post notifications. On API 24 and later it asks
 * NotificationManager.areNotificationsEnabled through the NotificationStateApi helper. On older
 * releases it reads the notification app-op for the app's uid and package by reflection on
 * AppOpsManager. Instances come from from(), and the constructor fetches the NotificationManager
 * once.
 */
package unnamed;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public final class NotificationEnabledChecker {
    public final Context context;
    public final NotificationManager notificationManager;

    public boolean isNotificationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return NotificationEnabledChecker.NotificationStateApi.areEnabled(this.notificationManager);
        } else {
            // This branch uses only the AppOpsManager, the application's uid and its package name;
            // notificationManager is not read here.
            AppOpsManager manager = (AppOpsManager) this.context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = this.context.getApplicationInfo();
            String pkg = this.context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            // Starts as enabled and is cleared only when the app-op check returns a mode other
            // than MODE_ALLOWED.
            boolean enabled = true;

            // Older releases only expose the notification app-op through hidden members.
            byte allowed;
            try {
                Class appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOp = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                // OP_POST_NOTIFICATION is a static field, so the argument given to op.get is
                // ignored and the int comes back boxed as an Integer for invoke.
                Field op = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                // checkOpNoThrow returns MODE_ALLOWED when the op is permitted; any other mode
                // counts as disabled.
                if ((Integer) checkOp.invoke(manager, op.get(Integer.class), uid, pkg) == AppOpsManager.MODE_ALLOWED) {
                    allowed = 1;
                } else {
                    allowed = 0;
                }
            } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | InvocationTargetException | IllegalAccessException | RuntimeException ignored) {
                // Any reflective failure, including a missing method or field or an exception
                // thrown inside checkOpNoThrow, falls back to reporting notifications as enabled.
                allowed = 1;
            }

            if (allowed == 0) {
                enabled = false;
            }

            return enabled;
        }
    }

    public static final Object instanceLock = new Object();
    public static Set registry;
    public static final Object lock = new Object();

    public abstract static class NotificationStateApi {
        public static boolean areEnabled(NotificationManager manager) {
            return manager.areNotificationsEnabled();
        }

        public static int getImportance(NotificationManager manager) {
            return manager.getImportance();
        }
    }

    public NotificationEnabledChecker(final Context context) {
        super();
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationEnabledChecker from(final Context context) {
        return new NotificationEnabledChecker(context);
    }

    static {
        registry = new HashSet();
    }
}
