/*
 * One process-wide instance owns a single-thread scheduled executor, so delayed tasks run one at a
 * time. Its daemon thread does not keep the process alive.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs delayed tasks on one shared daemon thread.
 */
public final class SharedExecutor {
    public static final SharedExecutor INSTANCE = new SharedExecutor();

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "SharedExecutor");
        thread.setDaemon(true);
        return thread;
    });

    private SharedExecutor() {
    }

    public void schedule(long delayMillis, ThreadProvider.ScheduledTask task) {
        // The delay is in milliseconds, and the caller gets nothing back to cancel the task.
        executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }
}
