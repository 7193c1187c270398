/*
 * Base fragment that ties a screen name to analytics and to network requests. getScreenName is
 * reported to the trackers when the view is created, and on destroy it is the tag used to cancel
 * queued requests. Error dialogs are posted to the UI thread and shown inside a given layout, or
 * as a standalone dialog when there is none.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.melriria.game.MelriRiaApplication;

/**
 * Use for all fragments that need to play nice with a Volley queue
 */
public abstract class TrackedScreenFragment extends Fragment {
    public static final String TAG = AppUtils.makeLogTag(TrackedScreenFragment.class);

    /**
     * Override in order to specify the screen name used for tracking and as the request tag.
     *
     * @return - Name of the screen.
     */
    public abstract String getScreenName();

    public void trackEvent(final String category, final String action, final String label) {
        Analytics.GLOBAL_TRACKER.send(category, action, label);
    }

    public boolean runOnUiThread(Runnable action) {
        Activity activity = getActivity();

        // When detached, the action is dropped and false tells the caller it will not run.
        if (activity == null) {
            return false;
        }

        activity.runOnUiThread(action);

        return true;
    }

    public void showDialogResId(final int messageId, final ErrorInfo errorInfo) {
        showDialogWithResId(messageId, errorInfo, (ViewGroup) getView());
    }

    public void showDialogWithResId(final int messageId, final ErrorInfo errorInfo,
                                       final ViewGroup layout) {
        // getString needs an attached fragment, so the call silently does nothing before attach
        // and after detach.
        if (getActivity() == null || !isAdded()) {
            return;
        }

        showDialogWithText(getString(messageId), errorInfo, layout);
    }

    public void showDialog(final String message, final ErrorInfo errorInfo) {
        showDialogWithText(message, errorInfo, (ViewGroup) getView());
    }

    public void showDialogWithText(final String message,
                                      final ErrorInfo errorInfo, final ViewGroup layout) {

        // Checked on the calling thread, before anything is posted, so the caller receives the
        // exception directly.
        if (layout instanceof ScrollView || layout instanceof NestedScrollView) {
            throw new IllegalArgumentException("ScrollView can host only one direct child");
        }

        runOnUiThread(() -> showDialogInternal(layout, message, errorInfo));
    }

    private void showDialogInternal(final ViewGroup layout, final String message, final ErrorInfo errorInfo) {
        // Checked again because the fragment may detach between posting and running.
        FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        // getView is null before the view is created or after it is destroyed, and then a
        // standalone dialog is used.
        if (layout == null) {
            MessageType.showErrorDialog(activity, message, errorInfo);
        } else {
            MessageType.showErrorDialogInView(activity, message, errorInfo, layout);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels every request tagged with the screen name, so subclass requests must use
        // getScreenName as their tag to be cancelled here.
        RequestQueue2.getInstance().cancelAll(getScreenName());
        MelriRiaApplication.consume(this);
    }

    @Override
    public void onLowMemory() {
        LogSender.flush();

        super.onLowMemory();

        Runtime.getRuntime().gc();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once per view creation, so returning to a screen whose view was recreated reports
        // it again.
        Analytics.GLOBAL_TRACKER.setScreenName(getScreenName());
        AppUtils.trackScreen(getContext(), getScreenName());
    }
}
