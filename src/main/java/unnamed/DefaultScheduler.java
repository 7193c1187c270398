package unnamed;

/**
 * The scheduler a BaseDispatcher is bound to; it declares nothing of its own.
 */
public class DefaultScheduler {
}
