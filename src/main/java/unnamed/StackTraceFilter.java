package unnamed;

/**
 * Implementations receive a stack trace and return the array to use in its place.
 */
public interface StackTraceFilter {
    StackTraceElement[] filter(StackTraceElement[] stackTraceElements);
}
