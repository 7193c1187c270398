package unnamed;

/**
 * Factory for schedulers bound to the calling thread.
 */
public abstract class Schedulers3 {

    /**
     * Creates a scheduler bound to the calling thread.
     *
     * @return A scheduler for the current thread
     */
    public static final Scheduler2 current() {
        // Binds to the thread that calls this method, not to the thread that later uses the
        // scheduler.
        return new ThreadHolder(Thread.currentThread());
    }

}
