/*
 * Detects devices whose manufacturer string is meizu, in any letter case.
 */
package unnamed;

import android.os.Build;

import java.util.Locale;

public abstract class DeviceUtils {

    public static boolean isMeizu() {
        return Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).equals("meizu");
    }
}
