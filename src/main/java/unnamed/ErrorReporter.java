/*
 * Passes a throwable and its context straight to ExceptionHandlers.handle.
 */
package unnamed;

public abstract class ErrorReporter {
  public static final void reportException(ExceptionContext receiver, Throwable cause) {
    ExceptionHandlers.handle(receiver, cause);
  }
}
