package unnamed;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

/**
 * A subject that hands each value on to its observers and gives a new observer the latest value
 * first (a screen's lifecycle state, a dialog's progress or result).
 */
public final class ClubLoadEmitter<T> extends Subject<T> {

    private final BehaviorSubject<T> subject = BehaviorSubject.create();

    private ClubLoadEmitter() {
    }

    public static <T> ClubLoadEmitter<T> create() {
        return new ClubLoadEmitter<>();
    }

    public void emit(T value) {
        subject.onNext(value);
    }

    /** For progress subjects: the percentage done. */
    @SuppressWarnings("unchecked")
    public void setProgress(int percent) {
        subject.onNext((T) Integer.valueOf(percent));
    }

    public boolean isCompleted() {
        return subject.hasComplete();
    }

    public boolean hasError() {
        return subject.hasThrowable();
    }

    /** Over once it has completed or failed. */
    public boolean isDisposed() {
        return subject.hasComplete() || subject.hasThrowable();
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        subject.subscribe(observer);
    }

    @Override
    public boolean hasObservers() {
        return subject.hasObservers();
    }

    @Override
    public boolean hasThrowable() {
        return subject.hasThrowable();
    }

    @Override
    public boolean hasComplete() {
        return subject.hasComplete();
    }

    @Override
    public Throwable getThrowable() {
        return subject.getThrowable();
    }

    @Override
    public void onSubscribe(Disposable d) {
        subject.onSubscribe(d);
    }

    @Override
    public void onNext(T t) {
        subject.onNext(t);
    }

    @Override
    public void onError(Throwable e) {
        subject.onError(e);
    }

    @Override
    public void onComplete() {
        subject.onComplete();
    }
}
