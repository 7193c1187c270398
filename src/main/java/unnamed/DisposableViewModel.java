package unnamed;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * A view model that holds the subscriptions it makes and ends them all at once when its view
 * goes away. It may carry the source of its content view.
 */
public class DisposableViewModel implements Disposable {

    public final Object parent;
    public final Observable contentSource;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public DisposableViewModel(Object parent, Observable contentSource) {
        this.parent = parent;
        this.contentSource = contentSource;
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    public void dispose() {
        disposables.dispose();
    }

    @Override
    public boolean isDisposed() {
        return disposables.isDisposed();
    }
}
