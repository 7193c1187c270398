/*
 * Activity that keeps a screen history in a HistoryFragment placed in fragment_container during
 * onCreate. It implements ScreenHistoryNavigator by forwarding goToScreen, dismiss, back presses
 * and getItems to that fragment. The fragment reuses the activity's navigator and view model, and
 * reports changing and ready screens back through the onScreenChanged and showMessage hooks.
 */
package org.melriria.game.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

import org.melriria.game.R;

import unnamed.BaseFragment;
import unnamed.BaseScreen;
import unnamed.Logger4;
import unnamed.Navigator;
import unnamed.ScreenHistoryNavigator;
import unnamed.ScreenHistoryFragment;
import unnamed.TypeProvider;

public abstract class ScreenHistoryActivity<Screen extends TypeProvider, Nav extends Navigator, ViewModel extends BaseScreen>
    extends BaseActivity<Nav, ViewModel>
    implements ScreenHistoryNavigator {

    public HistoryFragment historyFragment;

    /**
     * Borrows the host's navigator and view model, so it must sit in a ScreenHistoryActivity whose
     * BaseActivity.onCreate has already run; getActivity is cast to that type.
     */
    public static final class HistoryFragment extends ScreenHistoryFragment {

        @Override
        public Navigator createNavigator() {
            return getHostActivity().getNavigator();
        }

        @Override
        public BaseScreen createViewModel(final Bundle savedInstanceState) {
            return ((ScreenHistoryActivity)getActivity()).getViewModel();
        }

        @Override
        public void onScreenChanging(final TypeProvider screen, final Bundle params) {
            // Through the raw host type, onScreenChanged's generic Screen parameter accepts any
            // TypeProvider.
            getHostActivity().onScreenChanged(screen, params);
        }

        @Override
        public void onScreenReady(final BaseFragment fragment) {
            ((ScreenHistoryActivity)getActivity()).showMessage(fragment);
        }

        public final ScreenHistoryActivity getHostActivity() {
            return (ScreenHistoryActivity)getActivity();
        }
    }

    @Override
    public List getItems() {
        ensureHistoryFragment();
        return historyFragment.getScreenHistory();
    }

    public void showMessage(final BaseFragment fragment) {
        // nothing by default
    }

    public void onScreenChanged(final Screen screen, final Bundle params) {
        // nothing by default
    }

    @Override
    public void setKeepScreenOn(final boolean value) {
        super.setKeepScreenOn(value);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createContentView(savedInstanceState));
        // commitNow adds the fragment synchronously, so ensureHistoryFragment can find it by
        // container id as soon as onCreate returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new HistoryFragment()).commitNow();
    }

    public View createContentView(final Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.screen_history, null, false);
    }

    /**
     * Lazily caches the fragment found in fragment_container; the cast expects whatever is there
     * to be a HistoryFragment.
     */
    public final void ensureHistoryFragment() {
        if (historyFragment == null) {
            historyFragment = (HistoryFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
    }

    @Override
    public void onBackPressed() {
        ensureHistoryFragment();
        // When the history fragment reports that it did not handle back, the activity finishes.
        if (!historyFragment.onBackPressed()) {
            finish();
        }
    }

    @Override
    public void dismiss() {
        ensureHistoryFragment();
        Logger4.e(logTag, "showTopScreen()");
        // Shows the top screen of the history; the log text names that call.
        historyFragment.showTopScreen();
    }

    @Override
    public void goToScreen(final TypeProvider screen, final Bundle params, final boolean withHistory) {
        ensureHistoryFragment();
        Logger4.e(logTag, "goToScreen()  Screen = " + screen + " withHistory = " + withHistory + "  params = " + params);
        historyFragment.goToScreen(screen, params, withHistory);
    }
}
