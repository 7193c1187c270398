/*
 * Holds the collaborators of a refresh cycle and runs one refresh as soon as it is built. A
 * refresh disposes every RxJava subscription collected so far and asks the store to run if ready.
 * It then passes the force and show-refreshing flags on to the refresh handler.
 */
package unnamed;

import io.reactivex.disposables.CompositeDisposable;

public final class LifecycleController {
    public final ClubSelection resultCallback;
    public final ActivityHelper store;
    public final SelectionListener refreshHandler;
    public final Clock clock;
    public final CompositeDisposable subscriptions = new CompositeDisposable();
    public TagRecord navigator;
    public final String tag = AppUtils.getClassName(LifecycleController.class) + '[' + this.hashCode() + ']';
    public boolean released = false;

    public LifecycleController(ActivityHelper store, TagRecord navigator, Clock clock, ClubSelection resultCallback, SelectionListener refreshHandler, boolean android13) {
        this.store = store;
        this.navigator = navigator;
        this.resultCallback = resultCallback;
        this.clock = clock;
        this.refreshHandler = refreshHandler;
        // Runs last so that every field refresh reads is already assigned.
        this.refresh(true, false);
    }

    public final void refresh(final boolean force, final boolean showRefreshing) {
        this.clearSubscriptions();
        this.store.runIfReady();
        this.refreshHandler.onStateChanged(force, showRefreshing);
    }

    public final void clearSubscriptions() {
        this.subscriptions.clear();
    }
}
