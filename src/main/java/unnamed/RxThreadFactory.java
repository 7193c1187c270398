package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Thread factory creating daemon threads named by a prefix and a running counter.
 */
public final class RxThreadFactory extends AtomicLong implements ThreadFactory {

    /**
     * Needed because the AtomicLong superclass is Serializable.
     */
    private static final long serialVersionUID = -7789753024099756196L;

    final String prefix;

    final int priority;

    final boolean nonBlocking;
    /**
     * Constructs a RxThreadFactory with the given pool prefix.
     * @param prefix the prefix to use for threads, must not be null
     */
    public RxThreadFactory(String prefix) {
        // Priority 5 is Thread.NORM_PRIORITY.
        this(prefix, 5, false);
    }
    /**
     * Constructs a RxThreadFactory with the given pool prefix and priority.
     * @param prefix the prefix to use for threads, must not be null
     * @param priority the priority set to the created threads
     */
    public RxThreadFactory(String prefix, int priority) {
        this(prefix, priority, false);
    }

    /**
     * Constructs a RxThreadFactory with the given pool prefix and priority.
     * @param prefix the prefix to use for threads, must not be null
     * @param priority the priority set to the created threads
     * @param nonBlocking true if the created threads must be {@link NonBlockingThread}s
     */
    public RxThreadFactory(String prefix, int priority, boolean nonBlocking) {
        this.prefix = prefix;
        this.priority = priority;
        this.nonBlocking = nonBlocking;
    }

    @Override
    public Thread newThread(Runnable r) {
        // The counter is the inherited AtomicLong, so names run prefix-1, prefix-2, and so on,
        // even when threads are created concurrently.
        String name = prefix + '-' + incrementAndGet();
        // NonBlockingThread only marks the thread type; it adds no behavior.
        Thread t = nonBlocking ? new NonBlockingThread(r, name) : new Thread(r, name);
        // Thread.setPriority throws IllegalArgumentException outside the range 1 to 10.
        t.setPriority(priority);
        // Daemon threads do not keep the JVM alive on their own.
        t.setDaemon(true);
        return t;
    }

    @Override
    public String toString() {
        return "RxThreadFactory[" + prefix + "]";
    }

    /**
     * Thread type created when the factory is non-blocking.
     */
    public static final class NonBlockingThread extends Thread {

        /**
         * Constructs a new thread with the given Runnable as its work
         * and the supplied name.
         * @param run the Runnable to execute
         * @param name the name of the thread
         */
        public NonBlockingThread(Runnable run,
                                 String name) {
            super(run, name);
        }
    }
}
