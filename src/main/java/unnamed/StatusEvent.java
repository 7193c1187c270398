package unnamed;

import io.reactivex.disposables.Disposable;

/**
 * Observes a single result: its subscription, then its value or its failure.
 */
public interface StatusEvent {
    void onSubscribe(Disposable disposable);

    void onSuccess(Object value);

    void onError(Throwable error);
}
