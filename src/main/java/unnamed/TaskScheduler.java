package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks after a delay on the main thread. A task is known by its id: scheduling it again
 * replaces the pending run, and cancelling removes it.
 */
public final class TaskScheduler {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** A task to run later; tasks with the same id stand for one another. */
    public abstract static class ScheduledTask implements Runnable {
        public abstract int getTaskId();
    }

    private static Object token(ScheduledTask task) {
        return String.valueOf(task.getTaskId()).intern();
    }

    public void schedule(ScheduledTask task, long delayMillis) {
        cancel(task);
        handler.postAtTime(task, token(task), android.os.SystemClock.uptimeMillis() + delayMillis);
    }

    public void cancel(ScheduledTask task) {
        if (task != null) {
            handler.removeCallbacksAndMessages(token(task));
        }
    }
}
