/*
 * Keeps a tag naming its source; forClass uses Class.getName, so String.class gives the tag
 * java.lang.String.
 */
package unnamed;

/**
 * A logger whose log method does nothing.
 */
public final class Logger {
    public final String tag;

    public Logger (String tag) {
        this.tag = tag;
    }

    public static Logger forClass (Class clazz) {
        return new Logger(clazz.getName());
    }

    public void log (LogLevel logLevel, String message, Throwable throwable) {
    }

    public enum LogLevel {
        TRACE, VERBOSE, DEBUG, INFO, WARN, ERROR
    }
}
