package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A page of a screen flow: on creation it gets its view model and its navigator (usually those
 * of the host activity) and ties the two together; its view comes from createView.
 */
public abstract class BaseFragment<Nav extends Navigator, ViewModel extends BaseScreen> extends Fragment {

    public final String logTag = AppUtils.getClassName(getClass()) + "[" + hashCode() + "]";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Nav navigator;
    private ViewModel viewModel;

    public abstract Nav createNavigator();

    public abstract ViewModel createViewModel(Bundle arguments);

    /** Called on creation with the saved state, if any, so that a page can restore its own. */
    public void restoreHistory(Bundle savedInstanceState) {
    }

    public View createView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /** True when the page handled the back press itself. */
    public boolean onBackPressed() {
        return false;
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public final void post(Runnable action) {
        handler.post(action);
    }

    public Nav getNavigator() {
        return navigator;
    }

    public ViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = createViewModel(getArguments());
        navigator = createNavigator();
        if (viewModel != null && navigator != null && viewModel.isNavigatorDetached()) {
            viewModel.attachNavigator(navigator);
        }
        restoreHistory(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container);
    }

    @Override
    public void onResume() {
        super.onResume();
        onShow();
    }

    @Override
    public void onPause() {
        onHide();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        navigator = null;
        viewModel = null;
        super.onDestroy();
    }
}
