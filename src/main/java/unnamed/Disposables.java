package unnamed;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.EmptyDisposable;

/**
 * Utility methods to create {@link Disposable} containers.
 */
public abstract class Disposables {

    /**
     * Wraps the given {@link Runnable} into a {@link Disposable} instance.
     *
     * @param run the runnable to wrap, not null
     * @return the new Disposable instance
     */
    public static Disposable fromRunnable(Runnable run) {
        // A null run fails here with this message, before any wrapper is built.
        ObjectChecks.requireNonNull(run, "run is null");
        return new RunnableDisposable(run);
    }

    /**
     * Returns the shared empty {@link Disposable} instance.
     *
     * @return the shared empty {@link Disposable} instance
     */
    public static Disposable empty() {
        // Every call returns the same shared instance.
        return EmptyDisposable.INSTANCE;
    }
}
