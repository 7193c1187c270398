/*
 * Base for screens that hold a navigator of type N and a set of Rx disposables. attachNavigator
 * sets the navigator, and onNavigatorDetached drops it and clears the disposables. Clearing leaves
 * the container usable, while disposeAll disposes it for good, so any later addDisposable throws.
 * requireNavigator and the default onBackPressed throw once the navigator is null.
 */
package unnamed;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import android.os.Bundle;

import org.melriria.game.ui.base.AddDisposableException;
import org.melriria.game.ui.base.GetNavigatorException;

public abstract class BaseScreen<N extends Navigator> {

    /**
     * Class name plus identity hash, for example "Screen[12345]", so log lines from two instances
     * of one class can be told apart.
     */
    public final String debugTag = AppUtils.getClassName(getClass()) + "[" + hashCode() + "]";

    public CompositeDisposable disposables = new CompositeDisposable();

    public N navigator;

    /**
     * The args bundle is not read here.
     */
    public BaseScreen(Bundle args) {
    }

    public void addDisposable(Disposable disposable) {
        if (disposables.isDisposed()) {
            throw new AddDisposableException("Try to add disposable after dismiss");
        }

        disposables.add(disposable);
    }

    public void onNavigatorDetached() {
        navigator = null;
        disposables.clear();
    }

    public N requireNavigator() {
        if (navigator == null) {
            throw new GetNavigatorException("try to get navigator after dismiss() call id = " + hashCode());
        }

        return navigator;
    }

    /** The navigator, or null once it was detached. */
    public N getNavigator() {
        return navigator;
    }

    public final void disposeAll() {
        disposables.dispose();
    }

    public boolean isNavigatorDetached() {
        return navigator == null;
    }

    public boolean onBackPressed() {
        requireNavigator().finishWithResult(false, null);
        return true;
    }

    public void attachNavigator(N navigator) {
        this.navigator = navigator;
    }
}
