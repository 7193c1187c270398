package unnamed;

/**
 * The handler of uncaught exceptions: logs the crash and writes out the log file, then hands the
 * exception on to the handler that was in place before.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler() {
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        try {
            Logger4.error("CrashHandler", "Uncaught in " + thread.getName() + ": " + error, error);
            LogSender.flush();
        } finally {
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        }
    }
}
