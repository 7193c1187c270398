package unnamed;

import io.reactivex.exceptions.Exceptions;

/**
 * Error helpers, through RxJava's Exceptions.
 */
public final class ErrorUtils {
    private ErrorUtils() {
    }

    /** Rethrows errors that must not be caught (VirtualMachineError, ThreadDeath, LinkageError). */
    public static void throwIfFatal(Throwable error) {
        Exceptions.throwIfFatal(error);
    }
}
