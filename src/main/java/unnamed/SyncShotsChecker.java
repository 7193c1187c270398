/*
 * Wraps the FutureTask obtained for a shot sync as a Disposable: it counts as disposed once the
 * task is done, and disposing runs the task at most once.
 */
package unnamed;

import io.reactivex.disposables.Disposable;
import java.util.concurrent.FutureTask;

public class SyncShotsChecker implements Disposable {
    private final MedallionConnectionKeeper owner;
    private final FutureTask task;

    public SyncShotsChecker(MedallionConnectionKeeper keeper, FutureTask task) {
        this.owner = keeper;
        this.task = task;
    }

    @Override
    public boolean isDisposed() {
        return task.isDone();
    }

    @Override
    public void dispose() {
        if (!isDisposed()) {
            task.run();
        }
    }
}
