/*
 * Runs submitted tasks one at a time, in order, on a wrapped executor. execute queues each task
 * inside ScheduleOnFinish, whose finish starts the next queued task, and clearQueue drops whatever
 * has not started yet.
 */
package org.melriria.game.data.model.object;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;

import unnamed.AppUtils;
import unnamed.Logger2;

public class SerialClearExecutor implements Executor {
    private static final String TAG = AppUtils.getClassName(SerialClearExecutor.class);

    /**
     * Holds at most 100 waiting tasks; add on a full queue throws IllegalStateException rather
     * than blocking the caller.
     */
    private final BlockingQueue<Runnable> tasks = new ArrayBlockingQueue<>(100);
    private final Executor executor;
    private Runnable active;

    public SerialClearExecutor(Executor executor) {
        this.executor = executor;
    }


    private synchronized void scheduleNext() {
        // Setting active to null when the queue is empty is what lets the next execute call start
        // work again.
        if ((active = tasks.poll()) != null) {
            executor.execute(active);
        }
    }

    public synchronized void clearQueue() {
        Logger2.debug(TAG,"clearQueue - dropping " + tasks.size() + " tasks");
        tasks.clear();
    }

    @Override
    public synchronized void execute(final Runnable r) {
        tasks.add(new ScheduleOnFinish(r));
        if (active == null) {
            scheduleNext();
        }
    }

    public static void triggerScheduleNext(SerialClearExecutor executor) {
        executor.scheduleNext();
    }

    public int queueSize() {
        return tasks.size();
    }

    public class ScheduleOnFinish implements Runnable {
        private final Runnable command;
        public ScheduleOnFinish(final Runnable r) {
            this.command = r;
        }

        @Override
        public void run() {
            try {
                command.run();
            } finally {
                // Runs in finally so that a task which throws still hands off to the next one.
                triggerScheduleNext(SerialClearExecutor.this);
            }
        }
    }

}
