package unnamed;

/**
 * An event loop that runs on one thread; it declares nothing of its own.
 */
public abstract class EventLoop {
}
