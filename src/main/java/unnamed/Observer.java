/*
 * Callback set that receives a Disposable on subscribe, each value, an error and completion.
 */
package unnamed;

import io.reactivex.disposables.Disposable;

public interface Observer {
    void onSubscribe(Disposable disposable);

    void onNext(Object value);

    void onError(Throwable error);

    void onComplete();
}
