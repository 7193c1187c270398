package unnamed;

/**
 * Callbacks for a stream: subscription, each value, an error, completion.
 */
public interface Observer {
    void onSubscribe(Disposable2 disposable);

    void onNext(Object value);

    void onError(Throwable error);

    void onComplete();
}
