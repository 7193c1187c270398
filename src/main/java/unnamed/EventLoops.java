package unnamed;

/**
 * Factory for event loops bound to the calling thread.
 */
public abstract class EventLoops {

    /**
     * Creates an event loop bound to the calling thread.
     *
     * @return An event loop for the current thread
     */
    public static final EventLoop current() {
        // Binds to the thread that calls this method, not to the thread that later uses the
        // event loop.
        return new ThreadHolder(Thread.currentThread());
    }

}
