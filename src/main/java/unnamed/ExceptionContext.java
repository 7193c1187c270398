package unnamed;

/**
 * The context in which an ErrorReporter reports an exception.
 */
public interface ExceptionContext {
}
