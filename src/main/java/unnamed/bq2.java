package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Subscribes to the source on the scheduler. Events pass to the downstream unchanged, on whatever
 * thread the source emits them.
 */
public final class bq2 extends SourcedResult {
    public final rr3 scheduler;

    public bq2(aq2 source, rr3 scheduler) {
        super(source);
        this.scheduler = scheduler;
    }

    @Override
    public void subscribeActual(final eq2 observer) {
        final SubscribeOnObserver parent = new SubscribeOnObserver(observer);

        // onSubscribe reaches the observer before scheduling, so the downstream can dispose before
        // the source is subscribed.
        observer.onSubscribe(parent);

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

    /**
     * This reference holds the scheduled task and upstream holds the source's disposable.
     * dispose() cancels both, while isDisposed() checks only the task slot.
     */
    public static final class SubscribeOnObserver extends AtomicReference<Disposable2> implements eq2, Disposable2 {

        private static final long serialVersionUID = 8094547886072529208L;

        final eq2 downstream;

        final AtomicReference<Disposable2> upstream;

        public SubscribeOnObserver(eq2 downstream) {
            this.downstream = downstream;
            this.upstream = new AtomicReference<Disposable2>();
        }

        @Override
        public void dispose() {
            cx0.dispose(upstream);
            cx0.dispose(this);
        }

        @Override
        public boolean isDisposed() {
            return cx0.isDisposed(get());
        }

        @Override
        public void onSubscribe(Disposable2 d) {
            cx0.setOnce(upstream, d);
        }

        @Override
        public void onNext(Object value) {
            downstream.onNext(value);
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        public void setDisposable(Disposable2 d) {
            cx0.setOnce(this, d);
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }
    }
}
