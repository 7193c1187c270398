/*
 * Keeps a stack of visited screens, newest first, each stored as a Bundle holding the screen value
 * and its arguments. It shows the top entry by replacing the child fragment in fragment_container.
 * goToScreen pushes, onBackPressed pops and shows the new top, and showTopScreen shows the top
 * again. Screens requested while the fragment is not resumed are only marked, and onResume then
 * shows the top of the stack. The stack is saved in onSaveInstanceState and appended back in
 * restoreHistory.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.melriria.game.R;

public abstract class ScreenHistoryFragment<Screen extends TypeProvider, Nav extends Navigator, ViewModel extends BaseScreen> extends BaseFragment<Nav, ViewModel> {

    /**
     * Includes the subclass name, so different history fragments saving into one Bundle use
     * different keys.
     */
    private final String historyStateKey = "screen_history_state" + this.getClass().getName();
    private final String screenTypeKey = "screen_type";
    private final String screenBundleKey = "screen_bundle";
    private final LinkedList history = new LinkedList();
    private boolean resumed = false;
    private boolean needToShowLastScreen;

    public ScreenHistoryFragment() {
    }

    public void onScreenChanging(Screen screen, Bundle params) {

    }

    protected void onScreenReady(BaseFragment fragment) {

    }

    @Override
    public void restoreHistory(@Nullable Bundle savedInstanceState) {
        super.restoreHistory(savedInstanceState);
        if (savedInstanceState != null) {
            // Saved entries are appended after whatever is already on the stack.
            LinkedList params = new LinkedList(savedInstanceState.getParcelableArrayList(historyStateKey));
            Logger4.debug(logTag, "onResume()  params = " + params);
            history.addAll(params);
        }
    }

    private Screen getScreenType(Bundle params) {
        return (Screen) params.getSerializable(screenTypeKey);
    }

    private Bundle getScreenBundle(Bundle params) {
        return params.getBundle(screenBundleKey);
    }

    public void goToScreen(Screen screen, Bundle params, boolean withHistory) {
        Logger4.debug(logTag, "goToScreen()  Screen = " + screen + " withHistory = " + withHistory + "  params = " + params);

        // Without history the stack is cleared first, so the new screen becomes the only entry.
        if (!withHistory) {
            history.clear();
        }

        // A null params becomes an empty Bundle, so both the stored entry and the new fragment get
        // a non-null argument Bundle.
        if (params == null) {
            params = new Bundle();
        }

        Bundle param = new Bundle();
        putScreenType(param, screen);
        putScreenBundle(param, params);
        history.addFirst(param);

        goToScreenDeferred(screen, params);

    }


    private void goToScreenDeferred(Screen screen, Bundle params) {

        Logger4.debug(logTag, "goToScreen()  Screen = " + screen + "  params = " + params);

        // Checked now and again inside the posted task, since the fragment may pause between
        // posting and running. Either way the screen is only marked, and onResume later shows
        // whatever is on top of the stack.
        if (!resumed) {
            // shown again from onResume()
            needToShowLastScreen = true;
            return;
        }

        post(() -> {
            if (!resumed) {
                // shown again from onResume()
                needToShowLastScreen = true;
                return;
            }
            showScreen(screen, params);
        });

    }


    private void showScreen(Screen screen, Bundle params) {

        onScreenChanging(screen, params);

        androidx.fragment.app.FragmentManager childFragmentManager = getChildFragmentManager();

        try {
            // Instantiates the screen's type by reflection, so it needs an accessible no-argument
            // constructor; failures are rethrown unchecked.
            BaseFragment fragment = (BaseFragment) screen.getType().newInstance();
            fragment.setArguments(params);

            childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .runOnCommit(() -> this.onScreenShown(fragment))
                    .commit();
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private void onScreenShown(BaseFragment fragment) {

        onScreenReady(fragment);
    }

    private void putScreenType(Bundle data, Screen screen) {
        data.putSerializable(screenTypeKey, screen);
    }

    private void putScreenBundle(Bundle data, Bundle params) {
        data.putBundle(screenBundleKey, params);
    }


    /**
     * Pops the top entry and pushes it again through goToScreen. The stack size is unchanged and
     * the top is shown again. An empty stack does nothing.
     */
    public void showTopScreen() {

        Logger4.debug(logTag, "showTopScreen()");

        if (history.size() > 0) {
            Bundle param = (Bundle) history.removeFirst();
            Screen screen = getScreenType(param);
            Bundle params = getScreenBundle(param);
            goToScreen(screen, params, true);
        }

    }

    @Override
    public void onPause() {
        Logger4.debug(logTag, "onPause()");
        super.onPause();

        // Cleared so that goToScreenDeferred only marks screens while the fragment is paused.
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger4.debug(logTag, "onResume()  needToShowLastScreen = " + needToShowLastScreen);

        resumed = true;

        // Shows the current top once, however many screens were requested while paused.
        if (needToShowLastScreen) {
            needToShowLastScreen = false;
            showTopScreen();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The entries are Bundles, so the list can be stored as a parcelable list as it is.
        outState.putParcelableArrayList(historyStateKey, new ArrayList(history));
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {

        return inflater.inflate(R.layout.screen_history, container, false);
    }

    @Override
    public boolean onBackPressed() {

        Logger4.debug(logTag, "onBackPressed()");

        // With two or more entries, back drops the top and shows the next one through the deferred
        // path rather than goToScreen, so it is not pushed again. With one entry or none, the
        // press goes to the superclass.
        boolean stackHastMoreThenOneScreen = history.size() > 1;

        if (stackHastMoreThenOneScreen) {
            history.removeFirst();
            Bundle param = (Bundle) history.getFirst();
            Screen screen = getScreenType(param);
            Bundle params = getScreenBundle(param);
            goToScreenDeferred(screen, params);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    public List getScreenHistory() {
        // Returns the screen values in stack order, newest first.
        return (List) history.stream().map(b -> getScreenType((Bundle) b)).collect(Collectors.toList());
    }
}
