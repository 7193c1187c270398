/*
 * A shared instance is created lazily through the holder class, which the JVM initialises once on
 * the first getInstance call. The public constructor can still create separate executors.
 */
package unnamed;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Scheduled executor with a single thread that silently discards
 * rejected tasks.
 */
public final class SingleThreadScheduler extends ScheduledThreadPoolExecutor {

    public abstract static class InstanceHolder {
        public static final SingleThreadScheduler instance
                = new SingleThreadScheduler();

        public static SingleThreadScheduler getInstance() {
            return instance;
        }
    }

    public static SingleThreadScheduler getInstance() {
        return InstanceHolder.getInstance();
    }
    public SingleThreadScheduler() {
        // The core pool has one thread. DiscardPolicy drops rejected tasks without throwing, for
        // example when a task is submitted after shutdown.
        super(1, new ThreadPoolExecutor.DiscardPolicy());
    }
}
