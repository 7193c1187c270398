package unnamed;

/**
 * Base of the event loops that run on their own thread.
 */
public abstract class BaseEventLoop extends ThreadProvider {
}
