/*
 * Answers app-op mode queries for a context, choosing the path by SDK_INT. checkOp is the entry
 * point. From SDK 29 it checks modes through AppOpsChecks. Below that it falls back to
 * checkOpNoThrow, which notes a proxy op through LegacyAppOps from SDK 23 and returns a fixed
 * value on earlier versions. permissionToOp maps a permission name to its op the same way, and
 * gives null below SDK 23.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;

public abstract class AppOpsPermissions {
    public static abstract class AppOpsChecks {
        public static String getOpPackageName(Context context) {
            return context.getOpPackageName();
        }

        public static AppOpsManager getAppOpsManager(Context context) {
            return context.getSystemService(AppOpsManager.class);
        }

        /**
         * A null manager yields MODE_IGNORED instead of throwing, so callers get a non-allowed mode.
         */
        public static int checkOpNoThrow(AppOpsManager appOpsManager, String op, int uid, String packageName) {
            // checkOp passes one manager to both of its calls, so a null manager makes the first
            // call return a non-zero mode, and checkOp stops there.
            if (appOpsManager == null) {
                return AppOpsManager.MODE_IGNORED;
            }
            return appOpsManager.checkOpNoThrow(op, uid, packageName);
        }
    }

    public static abstract class LegacyAppOps {
        public static int noteProxyOpNoThrow(AppOpsManager appOpsManager, String op, String proxiedPackageName) {
            return appOpsManager.noteProxyOpNoThrow(op, proxiedPackageName);
        }

        public static int noteProxyOp(AppOpsManager appOpsManager, String op, String proxiedPackageName) {
            return appOpsManager.noteProxyOp(op, proxiedPackageName);
        }

        public static String permissionToOp(String permission) {
            return AppOpsManager.permissionToOp(permission);
        }

        public static <T> T getSystemService(Context context, Class<T> serviceClass) {
            return context.getSystemService(serviceClass);
        }
    }

    public static int checkOp(Context context, int uid, String op, String packageName) {
        AppOpsManager appOpsManager;
        if (Build.VERSION.SDK_INT >= 29) {
            appOpsManager = AppOpsChecks.getAppOpsManager(context);
            int callerMode = AppOpsChecks.checkOpNoThrow(appOpsManager, op, Binder.getCallingUid(), packageName);
            // Mode 0 is MODE_ALLOWED. Any other mode for the calling uid and packageName is
            // returned at once. Only when that check passes is the given uid checked against this
            // context's own op package name.
            return callerMode != 0 ? callerMode : AppOpsChecks.checkOpNoThrow(appOpsManager, op, uid, AppOpsChecks.getOpPackageName(context));
        } else {
            // The uid argument is not used on this path. Only op and packageName reach
            // noteProxyOpNoThrow.
            return checkOpNoThrow(context, op, packageName);
        }
    }

    public static int checkOpNoThrow(Context context, String op, String proxiedPackageName) {
        if (Build.VERSION.SDK_INT >= 23) {
            return LegacyAppOps.noteProxyOpNoThrow(LegacyAppOps.getSystemService(context, AppOpsManager.class), op, proxiedPackageName);
        }
        // The constant 1 is the value of AppOpsManager.MODE_IGNORED, so the result is never the
        // allowed mode 0.
        return 1;
    }

    public static String permissionToOp(String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            return LegacyAppOps.permissionToOp(permission);
        }
        return null;
    }
}
