/*
 * An RxJava Scheduler whose direct tasks and all workers run on one ScheduledExecutorService. The
 * executor is created in the constructor from the thread factory and kept in an AtomicReference.
 * scheduleDirect submits tasks straight to it. Each worker from createWorker uses the executor
 * current at creation and tracks its own tasks in a CompositeDisposable, so disposing the worker
 * cancels what it scheduled. If the executor rejects a task, the error goes to
 * RxJavaPlugins.onError and an empty Disposable is returned instead of failing the caller.
 */
package unnamed;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.schedulers.ScheduledDirectTask;
import io.reactivex.internal.schedulers.ScheduledRunnable;
import io.reactivex.internal.schedulers.SchedulerPoolFactory;
import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Scheduler whose workers all share one ScheduledExecutorService.
 */
public final class SingleScheduler extends Scheduler {
    /**
     * Built with zero core threads and shut down straight away, so any task submitted to it is
     * rejected.
     */
    public static final ScheduledExecutorService SHUTDOWN;
    public static final RxThreadFactory SINGLE_THREAD_FACTORY;

    public final ThreadFactory threadFactory;
    public final AtomicReference<ScheduledExecutorService> executor;

    static {
        SHUTDOWN = Executors.newScheduledThreadPool(0);
        SHUTDOWN.shutdown();

        // The priority comes from the rx2.single-priority system property, default 5, clamped to 1
        // to 10. So 15 becomes 10 and 0 becomes 1.
        SINGLE_THREAD_FACTORY = new RxThreadFactory("RxSingleScheduler", Math.max(1, Math.min(10, Integer.getInteger("rx2.single-priority",
                5))), true);
    }

    /**
     * Constructs the scheduler with the default thread factory of {@link #SINGLE_THREAD_FACTORY}.
     */
    public SingleScheduler() {
        this(SINGLE_THREAD_FACTORY);
    }

    /**
     * Constructs the scheduler with the given thread factory.
     * @param threadFactory the thread factory to use.
     */
    public SingleScheduler(ThreadFactory threadFactory) {
        this.executor = new AtomicReference<>();
        this.threadFactory = threadFactory;
        ScheduledExecutorService exec = createExecutor(threadFactory);
        // lazySet writes the reference without the full volatile fence of set; the executor.get()
        // calls that follow read it back.
        executor.lazySet(exec);
    }

    public static ScheduledExecutorService createExecutor(ThreadFactory threadFactory) {
        return SchedulerPoolFactory.create(threadFactory);
    }

    @Override
    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        ScheduledDirectTask task = new ScheduledDirectTask(RxJavaPlugins.onSchedule(run));
        try {
            Future<?> f;
            // A delay of zero or below submits for immediate running; for example, -5 ms runs at
            // once.
            if (delay <= 0) {
                f = executor.get().submit(task);
            } else {
                f = executor.get().schedule(task, delay, unit);
            }
            // Links the future so that disposing the returned task cancels it.
            task.setFuture(f);
            return task;
        } catch (RejectedExecutionException ex) {
            RxJavaPlugins.onError(ex);
            // The task will never run; the caller gets an empty Disposable in place of a live
            // handle.
            return EmptyDisposable.INSTANCE;
        }
    }

    @Override
    public Worker createWorker() {
        return new ScheduledWorker(this.executor.get());
    }

    public static final class ScheduledWorker extends Worker {

        public final ScheduledExecutorService executor;
        public final CompositeDisposable tasks;

        /**
         * Volatile so that schedule on another thread sees a dispose at once.
         */
        public volatile boolean disposed;

        public ScheduledWorker(ScheduledExecutorService executor) {
            this.executor = executor;
            this.tasks = new CompositeDisposable();
        }

        @Override
        public Disposable schedule(Runnable action, long delaySincePreviousStart, TimeUnit unit) {
            // After dispose, nothing more is submitted, and the caller gets an empty Disposable.
            if (disposed) {
                return EmptyDisposable.INSTANCE;
            }
            ScheduledRunnable direct = new ScheduledRunnable(RxJavaPlugins.onSchedule(action), tasks);
            // Added before submitting, so the task is already tracked even if it starts at once,
            // and disposing the worker can reach it.
            this.tasks.add(direct);
            try {
                Future<?> f;
                if (delaySincePreviousStart <= 0L) {
                    f = executor.submit((Callable<?>) direct);
                } else {
                    f = executor.schedule((Callable<?>) direct, delaySincePreviousStart, unit);
                }
                direct.setFuture(f);
                return direct;
            } catch (RejectedExecutionException ex) {
                // One rejected task disposes the whole worker, which cancels its other tasks,
                // before the error is reported.
                dispose();
                RxJavaPlugins.onError(ex);
                return EmptyDisposable.INSTANCE;
            }
        }

        @Override
        public void dispose() {
            // Calling it a second time does nothing.
            if (!disposed) {
                disposed = true;
                tasks.dispose();
            }
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }
}
