package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared pool that dispatchers run blocks on. A block that yields its turn (tail dispatch)
 * goes behind the blocks already waiting, as any other block does here.
 */
public final class SharedScheduler {
    public static final SharedScheduler instance = new SharedScheduler();

    private final AtomicInteger threads = new AtomicInteger();
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "SharedScheduler-worker-" + threads.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    private SharedScheduler() {
    }

    public void dispatchTask(Runnable block, Object taskContext, boolean tailDispatch) {
        executor.execute(block);
    }
}
