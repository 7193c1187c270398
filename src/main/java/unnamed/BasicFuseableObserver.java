package unnamed;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.fuseable.QueueDisposable;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Observer between an upstream and a downstream that can fuse with an upstream queue. It acts as
 * the downstream's Disposable.
 */
public abstract class BasicFuseableObserver implements Observer, QueueDisposable {

    public final Observer downstream;
    public Disposable upstream;

    public QueueDisposable queueDisposable;
    public int sourceMode;

    public boolean done;

    public BasicFuseableObserver(Observer downstream) {
        this.downstream = downstream;
    }

    @Override
    public final void onSubscribe(Disposable d) {
        // validate rejects a second subscription, so upstream is set only once.
        if (DisposableHelper.validate(upstream, d)) {
            upstream = d;
            // Set only when the upstream also offers queue operations. isEmpty and clear call it
            // directly.
            if (d instanceof QueueDisposable) {
                queueDisposable = (QueueDisposable) d;
            }
            if (beforeDownstream()) {
                downstream.onSubscribe(this);
                afterDownstream();
            }
        }
    }

    /**
     * Called once the upstream Disposable has been validated, before the
     * downstream's onSubscribe.
     * @return true if the downstream's onSubscribe should be called followed by
     * afterDownstream().
     */
    public boolean beforeDownstream() {
        return true;
    }

    /**
     * Called once the downstream's onSubscribe has been called.
     */
    public void afterDownstream() {
        // Do nothing
    }

    /**
     * Disposes the upstream and reports the given error, unless it is fatal.
     * @param t the Throwable instance
     */
    public final void fail(Throwable t) {
        Exceptions.throwIfFatal(t);
        upstream.dispose();
        onError(t);
    }

    @Override
    public void onError(Throwable t) {
        // After a terminal event, a later error goes to Plugins instead of the downstream, and a
        // later completion is dropped.
        if (done) {
            RxJavaPlugins.onError(t);
            return;
        }
        done = true;
        downstream.onError(t);
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        done = true;
        downstream.onComplete();
    }

    @Override
    public boolean isDisposed() {
        return upstream.isDisposed();
    }

    @Override
    public void dispose() {
        upstream.dispose();
    }

    /**
     * Forwards the fusion mode to the upstream queue unless the boundary flag (4)
     * is set, and remembers any non-zero established mode.
     * @param mode the requested fusion mode
     * @return the established fusion mode, 0 if none
     */
    public final int requestFusion(int mode) {
        QueueDisposable qd = queueDisposable;
        if (qd != null && (mode & 4) == 0) {
            int m = qd.requestFusion(mode);
            if (m != 0) {
                // sourceMode keeps the last non-zero mode; a 0 result leaves it unchanged.
                sourceMode = m;
            }
            return m;
        }
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return queueDisposable.isEmpty();
    }

    @Override
    public final boolean offer(Object newValue) {
        // Values are only drained from this observer, never offered to it.
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public void clear() {
        queueDisposable.clear();
    }
}
