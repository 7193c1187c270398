package unnamed;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;

/**
 * A Disposable that runs its Runnable once, when it is first disposed.
 */
final class RunnableDisposable extends AtomicReference<Runnable> implements Disposable {
    RunnableDisposable(Runnable run) {
        super(run);
    }

    @Override
    public void dispose() {
        Runnable run = getAndSet(null);
        if (run != null) {
            run.run();
        }
    }

    @Override
    public boolean isDisposed() {
        return get() == null;
    }
}
