/*
 * Most aliases call the base method for their level (debug, verbose, info, warn or error), so a
 * change to how a level behaves belongs in that base and the aliases follow it. The marker
 * argument is never read. The one path outside these bases is log with a priority and an object,
 * which goes straight to Logger2.log.
 */
package unnamed;

import android.util.Log;

/**
 * Static log facade of the app. Info, warning and error entries go through Logger2 (and so to
 * LogSender); debug, verbose and trace entries go to logcat only. The five-argument forms are the
 * default-argument calls (throwable, mask, marker): bit 4 of the mask drops the throwable.
 */
public final class Logger4 {

    private Logger4() {
    }

    /**
     * This only forwards to Logger2's logcat buffer setup and touches no state of this class.
     */
    public static void init() {
        Logger2.configureLogcatBuffer();
    }

    /**
     * String.valueOf turns a null tag or message into the text "null", so the Log and Logger2
     * calls never get a null String from here.
     */
    private static String str(Object o) {
        return String.valueOf(o);
    }

    /**
     * Example: mask 5 has bit value 4 set and returns null; mask 3 does not, so t is kept. All
     * other bits of the mask are ignored.
     */
    private static Throwable masked(Throwable t, int mask) {
        return (mask & 4) != 0 ? null : t;
    }

    // debug level (logcat only)
    public static void debug(String tag, String msg) { Log.d(str(tag), str(msg)); }
    public static void debug(String tag, String msg, Throwable t) { Log.d(str(tag), str(msg), t); }
    /**
     * The masked throwable goes to the three-argument debug, which reaches logcat only.
     */
    public static void debug(String tag, String msg, Throwable t, int mask, Object marker) { debug(tag, msg, masked(t, mask)); }
    public static void d(String tag, String msg) { debug(tag, msg); }
    public static void d(String tag, String msg, Throwable t) { debug(tag, msg, t); }
    public static void d(String tag, String msg, Throwable t, int mask, Object marker) { debug(tag, msg, masked(t, mask)); }
    /**
     * Despite its name, log without a priority is debug level, so it stays in logcat and never
     * reaches Logger2.
     */
    public static void log(String tag, String msg) { debug(tag, msg); }
    /**
     * This is the only overload that keeps the caller's priority and an object. Both go to
     * Logger2.log as they are, without str.
     */
    public static void log(int priority, String tag, String msg, Object obj) { Logger2.log(priority, tag, msg, obj); }
    public static void log(String tag, String msg, Throwable t) { debug(tag, msg, t); }
    public static void log(String tag, String msg, Throwable t, int mask, Object marker) { debug(tag, msg, masked(t, mask)); }
    public static void logDebug(String tag, String msg) { debug(tag, msg); }
    public static void logDebug(String tag, String msg, Throwable t) { debug(tag, msg, t); }
    public static void logDebug(String tag, String msg, Throwable t, int mask, Object marker) { debug(tag, msg, masked(t, mask)); }
    /**
     * debugTrace, logWithTrace and trace add nothing to debug. Any stack trace comes only from the
     * throwable that Log.d prints.
     */
    public static void debugTrace(String tag, String msg, Throwable t) { debug(tag, msg, t); }
    public static void logWithTrace(String tag, String msg, Throwable t) { debug(tag, msg, t); }
    public static void trace(String tag, String msg, Throwable t) { debug(tag, msg, t); }
    /**
     * Verbose mirrors debug: it uses Log.v directly and bypasses Logger2.
     */
    public static void verbose(String tag, String msg) { Log.v(str(tag), str(msg)); }
    public static void verbose(String tag, String msg, Throwable t) { Log.v(str(tag), str(msg), t); }
    public static void verbose(String tag, String msg, Throwable t, int mask, Object marker) { verbose(tag, msg, masked(t, mask)); }

    // info level
    public static void info(String tag, String msg) { info(tag, msg, null); }
    /**
     * The two-argument info forms land here with a null throwable. Tag and message are stringified
     * before Logger2.info gets them.
     */
    public static void info(String tag, String msg, Throwable t) { Logger2.info(str(tag), str(msg), t); }
    public static void info(String tag, String msg, Throwable t, int mask, Object marker) { info(tag, msg, masked(t, mask)); }
    public static void i(String tag, String msg) { info(tag, msg, null); }
    public static void i(String tag, String msg, Throwable t) { info(tag, msg, t); }
    public static void i(String tag, String msg, Throwable t, int mask, Object marker) { info(tag, msg, masked(t, mask)); }
    public static void logInfo(String tag, String msg) { info(tag, msg, null); }
    public static void logInfo(String tag, String msg, Throwable t) { info(tag, msg, t); }
    public static void logInfo(String tag, String msg, Throwable t, int mask, Object marker) { info(tag, msg, masked(t, mask)); }
    /**
     * This is the same as info with a throwable; no extra trace is gathered.
     */
    public static void infoWithTrace(String tag, String msg, Throwable t) { info(tag, msg, t); }

    // warning level
    public static void warn(String tag, String msg) { warn(tag, msg, null); }
    /**
     * This is the warn base. Every warn alias below reaches Logger2.warn through here, including
     * warning, warnWithCause and warnTrace.
     */
    public static void warn(String tag, String msg, Throwable t) { Logger2.warn(str(tag), str(msg), t); }
    public static void warn(String tag, String msg, Throwable t, int mask, Object marker) { warn(tag, msg, masked(t, mask)); }
    public static void w(String tag, String msg) { warn(tag, msg, null); }
    public static void w(String tag, String msg, Throwable t) { warn(tag, msg, t); }
    public static void w(String tag, String msg, Throwable t, int mask, Object marker) { warn(tag, msg, masked(t, mask)); }
    public static void warning(String tag, String msg) { warn(tag, msg, null); }
    public static void warning(String tag, String msg, Throwable t) { warn(tag, msg, t); }
    public static void logWarning(String tag, String msg) { warn(tag, msg, null); }
    public static void logWarning(String tag, String msg, Throwable t) { warn(tag, msg, t); }
    public static void logWarning(String tag, String msg, Throwable t, int mask, Object marker) { warn(tag, msg, masked(t, mask)); }
    public static void warnWithCause(String tag, String msg, Throwable t) { warn(tag, msg, t); }
    public static void warnTrace(String tag, String msg, Throwable t) { warn(tag, msg, t); }

    // error level
    public static void error(String tag, String msg) { error(tag, msg, null); }
    /**
     * This is the error base. Every error alias, among them the exception, handled and report
     * names, ends in Logger2.error.
     */
    public static void error(String tag, String msg, Throwable t) { Logger2.error(str(tag), str(msg), t); }
    public static void error(String tag, String msg, Throwable t, int mask, Object marker) { error(tag, msg, masked(t, mask)); }
    public static void e(String tag, String msg) { error(tag, msg, null); }
    public static void e(String tag, String msg, Throwable t) { error(tag, msg, t); }
    public static void e(String tag, String msg, Throwable t, int mask, Object marker) { error(tag, msg, masked(t, mask)); }
    public static void logError(String tag, String msg) { error(tag, msg, null); }
    public static void logError(String tag, String msg, Throwable t) { error(tag, msg, t); }
    public static void logError(String tag, String msg, Throwable t, int mask, Object marker) { error(tag, msg, masked(t, mask)); }
    public static void errorWithCause(String tag, String msg, Throwable t) { error(tag, msg, t); }
    public static void errorTrace(String tag, String msg, Throwable t) { error(tag, msg, t); }
    /**
     * These names add no reporting of their own; each is a plain error call that keeps the
     * throwable.
     */
    public static void exception(String tag, String msg, Throwable t) { error(tag, msg, t); }
    public static void logException(String tag, String msg, Throwable t) { error(tag, msg, t); }
    public static void logCaught(String tag, String msg, Throwable t) { error(tag, msg, t); }
    public static void logHandled(String tag, String msg, Throwable t) { error(tag, msg, t); }
    public static void handled(String tag, String msg, Throwable t) { error(tag, msg, t); }
    public static void report(String tag, String msg, Throwable t) { error(tag, msg, t); }
    public static void reportException(String tag, String msg, Throwable t) { error(tag, msg, t); }
}
