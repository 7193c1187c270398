/*
 * Builds request headers that describe the app and device: the app version label, the OS release,
 * a manufacturer_model_product device string, the hardware name, the fixed platform "ANDROID", and
 * a User-agent made of the package name and the long version code. Each call builds a fresh map
 * from the application instance.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.pm.PackageInfoCompat;

import java.util.HashMap;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.views.preference.VersionPreference;

public interface HeaderProvider {

    abstract class HeaderBuilder {
        public static HashMap buildHeaders(HeaderProvider provider) {
            Context context = MelriRiaApplication.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(context, "getInstance()");
            HashMap headers = new HashMap();

            String versionName = VersionPreference.getVersionLabel(context);
            Intrinsics.checkExpressionValueIsNotNull(versionName, "getAppVersionName(context)");
            headers.put("GYG_MOBILE_APP_VERSION", versionName);

            String osVersion = Build.VERSION.RELEASE;
            Intrinsics.checkExpressionValueIsNotNull(osVersion, "RELEASE");
            headers.put("GYG_MOBILE_OS_VERSION", osVersion);

            String device = Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.PRODUCT;
            headers.put("GYG_MOBILE_DEVICE_TYPE", device);

            String hardWare = Build.HARDWARE;
            Intrinsics.checkExpressionValueIsNotNull(hardWare, "HARDWARE");
            headers.put("GYG_MOBILE_HARDWARE_VERSION", hardWare);

            headers.put("GYG_MOBILE_PLATFORM", "ANDROID");

            // If the package lookup fails, the map is returned without a User-agent entry and no
            // error is raised.
            try {
                String packageName = context.getPackageName();
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                // A package at version code 42 yields its package name followed by "/42".
                headers.put("User-agent", packageName + "/" + PackageInfoCompat.getLongVersionCode(packageInfo));
            } catch (PackageManager.NameNotFoundException ignore) {
            }

            return headers;
        }
    }
}
