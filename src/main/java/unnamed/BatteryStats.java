/*
 * Records the device battery level in preferences and later reports how far it has dropped as an
 * analytics event. saveBatteryLevel reads the level from the sticky battery-changed broadcast and
 * stores it, with a timestamp, under the preference key battery_stats. reportBatteryStats reads
 * that value back, parses it and compares it with the current level. The static methods all
 * delegate to one shared BatteryStatsRecorder, so saveBatteryLevel must run before
 * reportBatteryStats for anything to be reported; otherwise only a warning is logged.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.Arrays;
import java.util.Locale;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.views.preference.VersionPreference;

public abstract class BatteryStats {
    public static final String logTag = AppUtils.makeLogTag(BatteryStats.class);
    /**
     * Single recorder that every static entry point forwards to; it keeps no fields, and all
     * persistence goes through the shared preferences.
     */
    public static final BatteryStatsRecorder companion = new BatteryStatsRecorder();

    public static String getLogTag() {
        return logTag;
    }

    public static int currentBatteryLevel() {
        return companion.readBatteryLevel();
    }


    public static void saveBatteryLevel() {
        companion.saveCurrentLevel();
    }


    public static void reportBatteryStats() {
        companion.checkSavedStats();
    }

    /**
     * Saved snapshot holding the percent level and the wall-clock milliseconds at which it was
     * taken.
     */
    public static final class BatteryReading extends JsonUtils {
        public final int level;
        public final long timestamp;

        public BatteryReading(int level, long timestamp) {
            this.level = level;
            this.timestamp = timestamp;
        }

        public final int getLevel() {
            return this.level;
        }

        public final long getTime() {
            return this.timestamp;
        }
    }

    public static final class BatteryStatsRecorder {
        public final void logEvent(String category, String action) {
            Analytics.GLOBAL_TRACKER.sendEvent("BatteryStats", category, action);
        }

        /**
         * Returns null instead of throwing when the stored string can't be turned into a
         * BatteryReading; the error is logged together with the raw text.
         */
        public final BatteryReading parseReading(String data) {
            try {
                return JsonUtils.fromJson(data, BatteryReading.class);
            } catch (Exception e) {
                Logger4.error(getLogTag(), "Handled - fromJson(" + data + "):" + e, e);
                return null;
            }
        }

        public final int readBatteryLevel() {
            Context context = MelriRiaApplication.getInstance();
            Preconditions4.checkNotNullExpressionValue(context, "getInstance()");
            // Registering a null receiver for the battery-changed action returns the last sticky
            // broadcast without subscribing, so there is nothing to unregister.
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            if (batteryIntent != null) {
                int level = batteryIntent.getIntExtra("level", -1);
                int scale = batteryIntent.getIntExtra("scale", -1);
                // Converts to a percent with float division and then truncates: level 45 on scale
                // 200 gives 22.5, which becomes 22. The method returns -1 when no broadcast is
                // available.
                return (int) ((float) level / (float) scale * 100);
            } else {
                return -1;
            }
        }

        public final String formatRange(int level) {
            // Sorts the value into five bands of 20 points each; anything outside 0..100, such as
            // -1, gets the label "-1".
            String range =  (0 <= level && 19 >= level) ? "0..19" :
                    (20 <= level && 39 >= level) ? "20..39" :
                            (40 <= level && 59 >= level) ? "40..59" :
                                    (60 <= level && 79 >= level) ? "60..79" :
                                            (80 <= level && 100 >= level) ? "80..100" : "-1";
            String versionLabel = VersionPreference.getVersionLabel(MelriRiaApplication.getInstance());
            String manufacturer = Build.MANUFACTURER;
            kotlin.jvm.internal.StringCompanionObject stringCompanion = kotlin.jvm.internal.StringCompanionObject.INSTANCE;
            // The label joins the app version, the band and the manufacturer, formatted with
            // Locale.US so the text does not change with the device language.
            String version = String.format(Locale.US, "%s - Battery Monitoring(%s) - %s", Arrays.copyOf(new Object[]{versionLabel,
                    range, manufacturer}, 3));
            Preconditions4.checkNotNullExpressionValue(version, "format(locale, format, *args)");
            return version;
        }

        public final void saveCurrentLevel() {
            int batteryLevel = this.readBatteryLevel();
            JsonUtils reading = new BatteryReading(batteryLevel, System.currentTimeMillis());
            PreferenceStore.instance.getPreferences().edit().putString("battery_stats", reading.toString()).apply();
        }

        public final void checkSavedStats() {
            Unit handled;
            // The saved string is null when saveCurrentLevel has never run.
            String json = BaseProperties.getString$default(PreferenceStore.instance.getPreferences(), "battery_stats", null, 2, null);
            if ((json != null ? Unit.INSTANCE : null) != null) {
                handled = Unit.INSTANCE;
                BatteryReading stats = BatteryStats.companion.parseReading(json);
                if ((stats != null ? Unit.INSTANCE : null) != null) {
                    handled = Unit.INSTANCE;
                    int currentLevel = BatteryStats.companion.readBatteryLevel();
                    // The result is positive when the battery drained after saving; for example, a
                    // saved 80 and a current 72 give 8.
                    int change = stats.getLevel() - currentLevel;
                    // Drops of fewer than 5 points, and any rise, are not reported and log
                    // nothing.
                    if ((change < 5)) return;

                    // The event category is the band of the drop itself, so the example drop of 8
                    // falls in "0..19".
                    String range = formatRange(change);
                    // The action text carries the user id, the start and stop levels, the time
                    // formatted from the saved timestamp, and the OS release.
                    String result = new StringBuilder()
                            .append("UserId(")
                            .append(UserSession.getUserId())
                            .append("):Battery start(")
                            .append(stats.getLevel())
                            .append(") stop(")
                            .append(currentLevel)
                            .append("):Time ")
                            .append(AppUtils.formatElapsedClock(stats.getTime()))
                            .append(":OS(")
                            .append(Build.VERSION.RELEASE)
                            .append(")").toString();
                    logEvent(range, result);
                } else {
                    handled = null;
                }
                if (handled == null) {
                    Logger4.warn(getLogTag(), "parsing issue", null, 4, null);
                }
                // stored value was found, so the missing-value warning below must not fire
                handled = Unit.INSTANCE;

            } else {
                handled = null;
            }

            // This is null only when nothing was stored; a parse failure has already been warned
            // about above.
            if (handled == null) {
                Logger4.warn(getLogTag(), "No battery in prefs", null, 4, null);
            }
        }

        public BatteryStatsRecorder() {
        }
    }
}
