/*
 * Maps a Log priority to its logcat letter, which LogSender puts before each tag in app log lines.
 */
package unnamed;

import android.util.Log;

/**
 * The one-letter names that logcat gives the android.util.Log priorities.
 */
public final class LogLevels {

    private LogLevels() {
    }

    public static String levelName(int priority) {
        switch (priority) {
            case Log.VERBOSE: return "V";
            case Log.DEBUG: return "D";
            case Log.INFO: return "I";
            case Log.WARN: return "W";
            case Log.ERROR: return "E";
            // ASSERT and any unknown number fall to F.
            default: return "F";
        }
    }
}
