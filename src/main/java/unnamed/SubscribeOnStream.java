/*
 * Subscribes to the wrapped source on a scheduler instead of the calling thread. The downstream
 * observer gets onSubscribe at once on the caller's thread. The actual subscription to source then
 * runs in a task on the scheduler. SubscribeOnObserver holds two disposables: the scheduled task,
 * stored in itself, and the source's subscription, stored in upstream. dispose cancels both.
 * Events from the source are passed straight to the downstream observer on whatever thread the
 * source emits.
 */
package unnamed;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

public final class SubscribeOnStream extends SourcedEventStream {
    public final Scheduler scheduler;

    public SubscribeOnStream(ObservableSource source, Scheduler scheduler) {
        super(source);
        this.scheduler = scheduler;
    }

    @Override
    public void subscribeActual(final Observer observer) {
        final SubscribeOnObserver parent = new SubscribeOnObserver(observer);

        // onSubscribe is called before scheduling, so the downstream can dispose before the source
        // is ever subscribed.
        observer.onSubscribe(parent);

        // setOnce stores the scheduled task's Disposable. If the observer was already disposed,
        // setOnce disposes the task instead.
        parent.setDisposable(scheduler.scheduleDirect(new SubscribeTask(parent)));
    }

    public final class SubscribeTask implements Runnable {
        public final SubscribeOnObserver parent;

        public SubscribeTask(SubscribeOnObserver parent) {
            this.parent = parent;
        }

        @Override
        public void run() {
            source.subscribe(parent);
        }
    }

    public static final class SubscribeOnObserver extends AtomicReference<Disposable> implements Observer, Disposable {

        /**
         * Needed because AtomicReference is Serializable.
         */
        private static final long serialVersionUID = 8094547886072529208L;

        final Observer downstream;

        final AtomicReference<Disposable> upstream;

        public SubscribeOnObserver(Observer downstream) {
            this.downstream = downstream;
            this.upstream = new AtomicReference<Disposable>();
        }

        @Override
        public void dispose() {
            // The source's subscription is disposed first, then the scheduled task. This also
            // stops a task that has not run yet.
            DisposableHelper.dispose(upstream);
            DisposableHelper.dispose(this);
        }

        @Override
        public boolean isDisposed() {
            // Reads only the scheduled-task slot, which dispose always marks as disposed.
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Accepts only the first Disposable from the source. A second one is disposed rather
            // than stored.
            DisposableHelper.setOnce(upstream, d);
        }

        @Override
        public void onNext(Object value) {
            downstream.onNext(value);
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        public void setDisposable(Disposable d) {
            DisposableHelper.setOnce(this, d);
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }
    }
}
