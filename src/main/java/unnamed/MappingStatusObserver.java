/*
 * Maps a single-result status source so that a successful value passes through a MapperFunction
 * before it reaches the downstream StatusEvent. Errors and the subscription pass through
 * unchanged. subscribeActual wraps the downstream in a MappingEvent and registers it with the
 * StatusListener, which then drives its callbacks.
 */
package unnamed;

import io.reactivex.disposables.Disposable;

public final class MappingStatusObserver extends StatusSource {
    public final StatusListener statusListener;
    public final MapperFunction mapper;

    public MappingStatusObserver(StatusListener observer, MapperFunction mapper) {
        this.statusListener = observer;
        this.mapper = mapper;
    }

    @Override  // StatusSource
    public void subscribeActual(StatusEvent downstream) {
        MappingEvent event = new MappingEvent(downstream, this.mapper);
        this.statusListener.onStatus(event);
    }

    public static final class MappingEvent implements StatusEvent {
        public final StatusEvent downstream;
        public final MapperFunction mapper;

        public MappingEvent(StatusEvent downstream, MapperFunction mapper) {
            this.downstream = downstream;
            this.mapper = mapper;
        }

        @Override  // StatusEvent
        public void onError(Throwable error) {
            this.downstream.onError(error);
        }

        @Override  // StatusEvent
        public void onSuccess(Object value) {
            try {
                // If the mapper throws, or returns null and fails ObjectChecks.requireNonNull, the
                // error goes to onError instead of onSuccess. ErrorUtils.throwIfFatal runs first,
                // and the return stops a second downstream signal.
                value = ObjectChecks.requireNonNull(this.mapper.apply(value), "The mapper function returned a null value.");
            }
            catch(Throwable error) {
                ErrorUtils.throwIfFatal(error);
                this.onError(error);
                return;
            }
            this.downstream.onSuccess(value);
        }

        @Override  // StatusEvent
        public void onSubscribe(Disposable disposable) {
            this.downstream.onSubscribe(disposable);
        }
    }

}
