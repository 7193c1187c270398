package unnamed;

/**
 * An event loop that knows the thread it runs on.
 */
public abstract class ThreadProvider extends EventLoop {
    public abstract Thread getThread();

    /** A task that runs once its delay has passed. */
    public abstract static class ScheduledTask implements Runnable {
    }
}
