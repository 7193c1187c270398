/*
 * Runs a subclass's background work on a coroutine dispatcher and sends its outcome to the main
 * thread. execute moves the status from PENDING to RUNNING and calls onPreExecute. It then
 * dispatches a FutureTask whose body runs doInBackground and posts finish to the main looper.
 * finish picks onPostExecute or onCancelled from the cancelled flag, and only then marks the task
 * FINISHED. cancel sets that flag, which also silences later publishProgress calls.
 */
package org.melriria.game.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;
import kotlin.coroutines.EmptyCoroutineContext;

import unnamed.TaskState;

/**
 * A task in the manner of AsyncTask: onPreExecute on the calling thread, doInBackground on a
 * dispatcher's thread, then onProgressUpdate, onPostExecute or onCancelled on the main thread.
 * A task runs once.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    /** Serial by default, like AsyncTask. */
    private static final CoroutineDispatcher DEFAULT = wrapExecutor(Executors.newSingleThreadExecutor());
    /**
     * All progress and result callbacks are posted to this handler, so they run on the main thread
     * whichever dispatcher ran the work.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String taskName;
    private volatile TaskState status = TaskState.PENDING;
    /**
     * cancel sets this before it cancels the future; finish and publishProgress read it from other
     * threads.
     */
    private volatile boolean cancelled;
    private Future<?> future;

    public BackgroundTask() {
        this("BackgroundTask");
    }

    public BackgroundTask(String taskName) {
        this.taskName = taskName;
    }

    public static CoroutineDispatcher wrapExecutor(Executor executor) {
        return ExecutorsKt.from(executor);
    }

    public static CoroutineDispatcher wrap(Executor executor) {
        return wrapExecutor(executor);
    }

    public String getTag() {
        return taskName;
    }

    public final TaskState getStatus() {
        return status;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
    }

    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        return execute(DEFAULT, params);
    }

    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> execute(CoroutineDispatcher dispatcher, final Params... params) {
        // A second execute throws even after the task has finished, since status never returns to
        // PENDING.
        if (status != TaskState.PENDING) {
            throw new IllegalStateException("Cannot execute task " + taskName + ": it is " + status);
        }
        status = TaskState.RUNNING;
        onPreExecute();
        // Settles the race between running and cancelling: whichever of the body or done() claims
        // it first posts finish, so finish is posted once. Cancelled before it starts, the body
        // never runs, and done() posts finish(null), giving onCancelled(null). Cancelled after it
        // starts, done() loses the claim, and the body's own finish reports onCancelled(result).
        final AtomicBoolean started = new AtomicBoolean();
        FutureTask<Result> work = new FutureTask<Result>(() -> {
            if (!started.compareAndSet(false, true)) {
                return null;
            }
            Result result;
            try {
                result = doInBackground(params);
            } catch (RuntimeException | Error e) {
                // As AsyncTask does, a failure in the background is the app's crash, not a silent end.
                MAIN.post(() -> {
                    throw new RuntimeException("An error occurred while executing doInBackground() of " + taskName, e);
                });
                // The rethrow leaves the exception in the FutureTask. No finish is posted, so
                // status stays RUNNING and neither onPostExecute nor onCancelled runs.
                throw e;
            }
            MAIN.post(() -> finish(result));
            return result;
        }) {
            @Override
            protected void done() {
                if (isCancelled() && started.compareAndSet(false, true)) {
                    MAIN.post(() -> finish(null));
                }
            }
        };
        future = work;
        dispatcher.dispatch(EmptyCoroutineContext.INSTANCE, work);
        return this;
    }

    /** Marks the task cancelled; with mayInterrupt the running work is interrupted. */
    public final boolean cancel(boolean mayInterrupt) {
        cancelled = true;
        // Before execute the future is null, so this returns true. The task can still be executed
        // later, and its finish then calls onCancelled.
        return future == null || future.cancel(mayInterrupt);
    }

    @SafeVarargs
    public final void publishProgress(Progress... values) {
        if (!cancelled) {
            MAIN.post(() -> onProgressUpdate(values));
        }
    }

    private void finish(Result result) {
        if (cancelled) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        status = TaskState.FINISHED;
    }
}
