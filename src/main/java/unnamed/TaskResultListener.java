/*
 * Listener that forwards a finished task's result into a TaskCompletionSource.
 */
package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

public class TaskResultListener implements TaskListener {
    public final TaskCompletionSource taskSource;

    public TaskResultListener(TaskCompletionSource taskSource) {
        this.taskSource = taskSource;
    }

    @Override
    public boolean onTaskUpdate(Task task) {
        // Completion, cancellation and failure all pass getResult to trySetResult, which does
        // nothing if the source is already complete. The method returns true once the task has
        // finished and false while it is still running.
        if (task.isComplete() || task.isCanceled() || task.isFailed())
            taskSource.trySetResult(task.getResult());
        else
            return false;
        return true;
    }

    @Override
    public boolean onException(Exception e) {
        return false;
    }
}
