/*
 * RxJava Scheduler whose every worker is a NewThreadWorker built from one thread factory, by
 * default the shared factory named RxNewThreadScheduler.
 */
package unnamed;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.NewThreadWorker;
import java.util.concurrent.ThreadFactory;

public final class NewThreadScheduler extends Scheduler {
    // Thread priority from the system property, clamped to 1..10
    public static final RxThreadFactory THREAD_FACTORY = new RxThreadFactory("RxNewThreadScheduler", Math.max(1, Math.min(10, Integer.getInteger("rx2.newthread-priority", 5).intValue())));

    public final ThreadFactory threadFactory;

    public NewThreadScheduler() {
        this(THREAD_FACTORY);
    }

    public NewThreadScheduler(ThreadFactory threadFactory) {
        super();
        this.threadFactory = threadFactory;
    }

    @Override
    public Scheduler.Worker createWorker() {
        // Each call makes a fresh worker, and each NewThreadWorker runs on its own thread.
        return new NewThreadWorker(this.threadFactory);
    }
}
