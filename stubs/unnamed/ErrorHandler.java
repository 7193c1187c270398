/*
 * Stand-in for the crash reporter (Firebase Crashlytics, under the name the app's code uses),
 * which is not linked into this build: each non-fatal error it is handed goes to the log.
 */
package unnamed;

public final class ErrorHandler {

    private static final ErrorHandler INSTANCE = new ErrorHandler();

    private ErrorHandler() {
    }

    public static ErrorHandler getInstance() {
        return INSTANCE;
    }

    public void report(Throwable error) {
        Logger4.error("ErrorHandler", "non-fatal: " + error, error);
    }

    public void recordError(Throwable error) {
        report(error);
    }

    public void handle(Throwable error) {
        report(error);
    }
}
