package unnamed;

/**
 * Hands an uncaught exception to the current thread's uncaught-exception handler.
 */
public final class ExceptionHandlers {
    private ExceptionHandlers() {
    }

    public static void handle(ExceptionContext context, Throwable cause) {
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, cause);
    }
}
