/*
 * Provides static logging entry points that pass messages to LogSender at a fixed Android
 * priority, plus configureLogcatBuffer, which picks the logcat buffer from preferences. The
 * two-argument error, info and warn overloads go through the matching *Default method with mask 4.
 * That mask clears the throwable before the three-argument form sends the message. Debug-level
 * calls are handed to Logger4 instead of LogSender.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.Log;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;

public final class Logger2 {
    public static final Logger2 INSTANCE = new Logger2();

    public static final void configureLogcatBuffer() {
        // The string resource is the fallback buffer name when no preference has been stored.
        String defaultBuffer = MelriRiaApplication.getInstance().getString(R.string.logcat_buffer);
        Preconditions4.checkNotNullExpressionValue(defaultBuffer, "getInstance().getString(R.string.logcat_buffer)");
        SharedPreferences preferences = MelriRiaApplication.getPreferences();
        Preconditions4.checkNotNullExpressionValue(preferences, "getPreferences()");
        // A value stored under pref_logcat_buffer wins; the null check below keeps the resource
        // default if getString yields null.
        String savedBuffer = preferences.getString("pref_logcat_buffer", defaultBuffer);
        if(savedBuffer != null) {
            defaultBuffer = savedBuffer;
        }
        // The chosen preference string is converted by LogcatBuffer.Companion.forPref before being
        // handed to LogSender.setup.
        LogSender.setup(2, LogcatBuffer.Companion.forPref(defaultBuffer));
    }

    public static final void error(String tag, String message, Throwable t) {
        Preconditions4.checkNotNullParameter(tag, "tag");
        Preconditions4.checkNotNullParameter(message, "message");
        LogSender.log(Log.ERROR, tag, message, t);
    }

    public static void errorDefault(String tag, String message, Throwable t, int mask, Object marker) {
        // Bit 4 of mask discards the throwable. For example, error(tag, message) passes mask 4, so
        // it always logs without one, while mask 0 keeps the given t. The marker argument is never
        // read.
        if((mask & 4) != 0) {
            t = null;
        }
        Logger2.error(tag, message, t);
    }

    public static final void error(String tag, String message) {
        Preconditions4.checkNotNullParameter(tag, "tag");
        Preconditions4.checkNotNullParameter(message, "message");
        Logger2.errorDefault(tag, message, null, 4, null);
    }

    public static final void info(String tag, String message, Throwable t) {
        Preconditions4.checkNotNullParameter(tag, "tag");
        Preconditions4.checkNotNullParameter(message, "message");
        LogSender.log(Log.INFO, tag, message, t);
    }

    /**
     * The mask rule is the same as in errorDefault; the message ends at info level.
     */
    public static void infoDefault(String tag, String message, Throwable t, int mask, Object marker) {
        if((mask & 4) != 0) {
            t = null;
        }
        Logger2.info(tag, message, t);
    }

    public static final void info(String tag, String message) {
        Preconditions4.checkNotNullParameter(tag, "tag");
        Preconditions4.checkNotNullParameter(message, "message");
        Logger2.infoDefault(tag, message, null, 4, null);
    }

    public static final void warn(String tag, String message, Throwable t) {
        Preconditions4.checkNotNullParameter(tag, "tag");
        Preconditions4.checkNotNullParameter(message, "message");
        LogSender.log(Log.WARN, tag, message, t);
    }

    public static final void wtf(String tag, String message, Throwable t) {
        Preconditions4.checkNotNullParameter(tag, "tag");
        Preconditions4.checkNotNullParameter(message, "message");
        // wtf reports at Log.ASSERT, the highest Android log priority.
        LogSender.log(Log.ASSERT, tag, message, t);
    }

    public static void warnDefault(String tag, String message, Throwable t, int mask, Object marker) {
        if((mask & 4) != 0) {
            t = null;
        }
        Logger2.warn(tag, message, t);
    }

    public static final void warn(String tag, String message) {
        Preconditions4.checkNotNullParameter(tag, "tag");
        Preconditions4.checkNotNullParameter(message, "message");
        Logger2.warnDefault(tag, message, null, 4, null);
    }

    public static void wtfDefault(String tag, String message, Throwable t, int mask, Object marker) {
        if((mask & 4) != 0) {
            t = null;
        }
        Logger2.wtf(tag, message, t);
    }

    /**
     * obj must be non-null here, and LogSender.logObject receives it alongside the message.
     */
    public static final void logWithObject(int priority, String tag, String message, Object obj) {
        Preconditions4.checkNotNullParameter(tag, "tag");
        Preconditions4.checkNotNullParameter(message, "message");
        Preconditions4.checkNotNullParameter(obj, "obj");
        LogSender.logObject(priority, tag, message, obj);
    }

    // Does nothing in this build.
    public static void debugDefault(String tag, String message, Throwable t, int mask, Object marker) {
    }

    // Does nothing in this build.
    public static void verboseDefault(String tag, String message, Throwable t, int mask, Object marker) {
    }

    // The shorter names that callers use; each hands on to the same facade as Logger4.
    public static void debug(String tag, String message) { Logger4.debug(tag, message); }
    public static void debug(String tag, String message, Throwable t) { Logger4.debug(tag, message, t); }
    public static void debug(String tag, String message, Throwable t, int mask, Object marker) { Logger4.debug(tag, message, t, mask, marker); }
    public static void d(String tag, String message) { Logger4.debug(tag, message); }
    public static void d(String tag, String message, Throwable t) { Logger4.debug(tag, message, t); }
    /**
     * This single-argument form logs under the fixed tag "Logger2".
     */
    public static void log(String message) { Logger4.debug("Logger2", message); }
    public static void log(String tag, String message) { Logger4.debug(tag, message); }
    /**
     * A null obj bypasses logWithObject, so tag and message go unchecked on that path and the
     * message is logged alone. A non-null obj goes through logWithObject and its checks.
     */
    public static void log(int priority, String tag, String message, Object obj) {
        if (obj == null) {
            LogSender.log(priority, tag, message, null);
        } else {
            logWithObject(priority, tag, message, obj);
        }
    }
    public static void i(String tag, String message) { Logger4.info(tag, message); }
    public static void w(String tag, String message) { Logger4.warn(tag, message); }
    public static void w(String tag, String message, Throwable t) { Logger4.warn(tag, message, t); }
    public static void warning(String tag, String message) { Logger4.warn(tag, message); }
    public static void warning(String tag, String message, Throwable t) { Logger4.warn(tag, message, t); }
    public static void e(String tag, String message) { Logger4.error(tag, message); }
    public static void e(String tag, String message, Throwable t) { Logger4.error(tag, message, t); }
    public static void exception(String tag, String message, Throwable t) { Logger4.error(tag, message, t); }
    public static void logError(String tag, String message, Throwable t) { Logger4.error(tag, message, t); }
    public static void logException(String tag, String message, Throwable t) { Logger4.error(tag, message, t); }
}
