package unnamed;

/**
 * Utility methods to create {@link Disposable2} containers.
 */
public abstract class Disposables {

    /**
     * Wraps the given {@link Runnable} into a {@link Disposable2} instance.
     *
     * @param run the runnable to wrap, not null
     * @return the new Disposable instance
     */
    public static Disposable2 fromRunnable(Runnable run) {
        // A null run fails here with this message, before any wrapper is built.
        ObjectChecks.requireNonNull(run, "run is null");
        return new RunnableDisposable(run);
    }

    /**
     * Returns the shared empty {@link Disposable2} instance.
     *
     * @return the shared empty {@link Disposable2} instance
     */
    public static Disposable2 empty() {
        // Every call returns the same shared instance.
        return EmptyDisposable.INSTANCE;
    }
}
