/*
 * Adapts an Android Handler to an RxJava Scheduler, so scheduled tasks run on the handler's thread
 * after their delay. Each task is passed through RxJavaPlugins.onSchedule and wrapped in a
 * HandlerRunnable, which is posted as a Message callback and also returned as the task's
 * Disposable. Workers tag their messages with themselves so that one dispose() call removes all of
 * their pending tasks.
 */
package unnamed;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.plugins.RxJavaPlugins;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

public final class HandlerScheduler extends Scheduler {
    public final Handler handler;
    /**
     * When true, each message is marked asynchronous, so the looper's synchronization barriers do
     * not hold it back.
     */
    public final boolean async;

    public HandlerScheduler(Handler handler, boolean async) {
        super();
        this.handler = handler;
        this.async = async;
    }

    @Override
    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        if (run == null) throw new NullPointerException("run == null");
        if (unit == null) throw new NullPointerException("unit == null");

        run = RxJavaPlugins.onSchedule(run);
        HandlerRunnable scheduled = new HandlerRunnable(handler, run);
        Message message = Message.obtain(handler, scheduled);
        if (async) {
            message.setAsynchronous(true);
        }
        handler.sendMessageDelayed(message, unit.toMillis(delay));
        // Disposing the returned runnable removes it from the handler if it has not run yet.
        return scheduled;
    }

    @Override
    public Worker createWorker() {
        return new HandlerWorker(handler, async);
    }

    public static final class HandlerWorker extends Worker {
        public final Handler handler;
        @Override
        public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
            if (run == null) throw new NullPointerException("run == null");
            if (unit == null) throw new NullPointerException("unit == null");

            // A disposed worker posts nothing and returns an already-disposed disposable.
            if (disposed) {
                return Disposables.disposed();
            }

            run = RxJavaPlugins.onSchedule(run);
            HandlerRunnable scheduled = new HandlerRunnable(handler, run);

            Message message = Message.obtain(handler, scheduled);
            // The worker serves as the message token, which dispose() passes to
            // removeCallbacksAndMessages so that it drops only this worker's pending tasks.
            message.obj = this;
            if (async) {
              message.setAsynchronous(true);
            }

            handler.sendMessageDelayed(message, unit.toMillis(delay));

            // Re-check disposed state for removing in case we were racing a call to dispose().
            if (disposed) {
              handler.removeCallbacks(scheduled);
              return Disposables.disposed();
            }

            return scheduled;
        }

        public final boolean async;
        /**
         * Volatile because dispose() and schedule() may run on different threads.
         */
        public volatile boolean disposed;

        public HandlerWorker(Handler handler, boolean async) {
            this.handler = handler;
            this.async = async;
        }

        @Override
        public void dispose() {
            disposed = true;
            handler.removeCallbacksAndMessages(this /* token */);
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }

    public static final class HandlerRunnable implements Runnable, Disposable {
        public final Handler handler;
        public final Runnable runnable;

        public volatile boolean disposed;

        public HandlerRunnable(Handler handler, Runnable runnable) {
            this.handler = handler;
            this.runnable = runnable;
        }

        @Override public void run() {
            try {
                runnable.run();
            } catch (Throwable t) {
                // Errors go to RxJavaPlugins.onError instead of propagating on the handler thread.
                RxJavaPlugins.onError(t);
            }
        }

        /**
         * Removing the callback first means a task that hasn't started never runs; a task already
         * running is not stopped.
         */
        @Override public void dispose() {
            handler.removeCallbacks(this);
            disposed = true;
        }

        @Override public boolean isDisposed() {
            return disposed;
        }
    }
}
