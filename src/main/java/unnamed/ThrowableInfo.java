/*
 * Copies the localized message, class name and filtered stack trace, then recurses through
 * getCause with the same filter. Each cause becomes a nested ThrowableInfo, ending with a null
 * cause.
 */
package unnamed;

/**
 * Snapshot of a throwable and its cause chain.
 */
public class ThrowableInfo {

    public final String message;
    public final String className;
    public final StackTraceElement[] stackTrace;
    public final ThrowableInfo cause;

    public ThrowableInfo(Throwable throwable,
                         StackTraceFilter stackTraceFilter) {
        this.message = throwable.getLocalizedMessage();
        this.className = throwable.getClass().getName();
        this.stackTrace = stackTraceFilter.filter(throwable.getStackTrace());

        final Throwable causeThrowable = throwable.getCause();
        this.cause = causeThrowable != null ?
                new ThrowableInfo(causeThrowable, stackTraceFilter) : null;
    }
}
