/*
 * Settings row whose summary shows the app's version name, with a suffix chosen by the current
 * ApiUrls.environment.
 */
package org.melriria.game.views.preference;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.preference.Preference;
import android.util.AttributeSet;

import unnamed.ApiUrls;

/**
 * Version Preference
 */
public class VersionPreference extends Preference {

    public VersionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        String version = getVersionLabel(context);
        setSummary(version);
    }

    /**
     * PROD returns the bare version name and each other listed environment appends a suffix, so in
     * RC a name N reads N_rc.
     */
    public static String getVersionLabel(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            switch (ApiUrls.environment) {
                case PROD:
                    return pInfo.versionName;
                case CI:
                    return pInfo.versionName + "_ci";
                case RC:
                    return pInfo.versionName + "_rc";
                case JEREMY:
                    return pInfo.versionName + "_dev";
                case HIKE:
                    return pInfo.versionName + "_hike";
            }

            // Reached when the environment matches none of the cases above.
            return pInfo.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
