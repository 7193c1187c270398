/*
 * Wraps a Task as a Callable that runs it and always yields null.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class ActionCallable implements Callable {
    public final Task action;

    public ActionCallable(Task action) {
        this.action = action;
    }

    @Override
    public final Object call() {
        action.run();
        return null;
    }
}
