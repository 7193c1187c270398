/*
 * Builds a CancellationException that carries a cause, attaching it afterwards because the
 * constructor takes only a message.
 */
package unnamed;

import java.util.concurrent.CancellationException;

/**
 * Builds cancellation exceptions that keep their cause.
 */
public final class ChannelExceptions {
    private ChannelExceptions() {
    }

    public static CancellationException cancellationException(String message, Throwable cause) {
        CancellationException exception = new CancellationException(message);
        // Runs once on a new exception, which has no cause set yet.
        exception.initCause(cause);
        return exception;
    }
}
