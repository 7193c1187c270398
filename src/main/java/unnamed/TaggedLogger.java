/*
 * A logger bound to a tag and a fixed level. Each message goes through Logger4 or Logger2 at that
 * level, except that the verbose and debug levels drop it. Equality, hash code and toString use
 * the tag alone.
 */
package unnamed;

import android.util.Log;

public class TaggedLogger {

    public final String tag;
    public final int level;

    public TaggedLogger(String tag, int level) {
        this.tag = tag;
        this.level = level;
    }

    public static TaggedLogger create(String myTag, int myLogLevel) {
        return new TaggedLogger(myTag, myLogLevel);
    }

    public final void log(String msg, Throwable tr) {
        // The constructor does not reject an unknown level; it throws IllegalArgumentException on
        // each log call instead.
        switch (level) {
            // verbose and debug messages are dropped
            case Log.VERBOSE:
            case Log.DEBUG:
                break;
            case Log.INFO:
                Logger4.info(tag, msg, tr);
                break;
            case Log.WARN:
                Logger4.warn(tag, msg, tr);
                break;
            case Log.ERROR:
                Logger4.error(tag, msg, tr);
                break;
            case Log.ASSERT:
                Logger2.wtf(tag, msg, tr);
                break;
            default:
                throw new IllegalArgumentException("Log level not exists");
        }
    }

    @Override
    public boolean equals(Object o) {
        // The exact class check makes subclasses unequal, while loggers with the same tag but
        // different levels are equal.
        if (o == null || o.getClass() != TaggedLogger.class) return false;
        return tag.equals(((TaggedLogger) o).tag);
    }

    /**
     * Logs the given message without a throwable.
     */
    public final void logMessage(String message) {
        log(message, null);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    @Override
    public String toString() {
        return tag;
    }
}
