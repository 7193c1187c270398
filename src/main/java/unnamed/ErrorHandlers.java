package unnamed;

import io.reactivex.functions.Consumer;

/** Error consumers for subscriptions whose failure needs nothing but a log line. */
public final class ErrorHandlers {

    private static final String TAG = "ErrorHandlers";

    private ErrorHandlers() {
    }

    /** Logs the error; the stream has ended and nothing else happens. */
    public static Consumer<Throwable> defaultHandler() {
        return error -> Logger4.error(TAG, "unhandled stream error", error);
    }

    public static Consumer<Throwable> logging(final String logTag) {
        return error -> Logger4.error(logTag, "stream error", error);
    }
}
