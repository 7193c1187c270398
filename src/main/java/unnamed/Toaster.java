package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;

/**
 * The static fields are initialised on first use of the class, so the application instance and its
 * resources must exist by then.
 */
abstract public class Toaster {

    /**
     * Represents the level of importance of a message that's going to be
     * shown to user.
     */
    public enum Level {

        /**
         * Filtering compares ordinals, with V as 0 and M as 6, so reordering changes which levels
         * are shown.
         */
        V, D, I, W, E, A, M
    }

    /**
     * Simple interface for a message provider, see
     *
     * {@link #showMessageProvider(MessageProvider, int)}
     *
     * and other variants.
     */
    public interface MessageProvider {
        public CharSequence getMessage();
    }

    /**
     * A global Context use to show toast.
     */
    public static final Context appContext = MelriRiaApplication.getInstance();

    /**
     * The minimal level of toasts messages that are shown, read from resources.
     */
    public static final int toastLevel =
            appContext.getResources().getInteger(R.integer.toast_level);

    /**
     * Toaster main thread handler.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Shows a toast with the provided text and duration, only in case of the level
     * is not lower than the current {@link #toastLevel}.
     */
    public static void showToast(final Level level, final CharSequence text, final int duration) {
        // Example: a toastLevel of 4 shows only E, A and M.
        if (level.ordinal() < toastLevel)
            return;

        // First we check if we're already at main looper
        if (Looper.myLooper() == mainHandler.getLooper()) {
            Toast.makeText(MelriRiaApplication.getInstance(), text, duration).show();
        }
        else {
            // Off the main thread, the toast is posted to the main looper. The level was already
            // checked, so showToastNow applies no filter.
            mainHandler.post(() -> showToastNow(text, duration));
        }
    }

    /**
     * Show a toast now!
     */
    public static void showToastNow(final CharSequence text, final int duration) {
        // This applies no level filter.
        Toast.makeText(MelriRiaApplication.getInstance(), text, duration).show();
    }

    /**
     * Show the message for the given resource id.
     */
    public static void showWithLevel(final Level level,
            final int resId,
            final int duration) {

        // The text is resolved before the level check, so it is loaded even when the toast is
        // filtered out.
        showToast(level, appContext.getText(resId), duration);
    }

    /**
     * Show a provided message.
     */
    public static void showWithProvider(final Level level,
            final MessageProvider provider,
            final int duration) {

        // The provider is queried on the calling thread, even when the level filters the toast
        // out.
        showToast(level, provider.getMessage(), duration);
    }

    //
    // Common purpose API
    public static void showMessage(int messageId, int duration) {
        showWithLevel(Level.M, messageId, duration);
    }

    public static void showInfoMessage(MessageProvider provider, int duration) {
        showWithProvider(Level.I, provider, duration);
    }

    public static void showInfoText(final CharSequence message, int duration) {
        showToast(Level.I, message, duration);
    }

    public static void showWarningMessage(MessageProvider provider, int duration) {
        showWithProvider(Level.W, provider, duration);
    }

    public static void showWarningText(final CharSequence message, int duration) {
        showToast(Level.W, message, duration);
    }

    public static void showError(int messageId, int duration) {
        showWithLevel(Level.E, messageId, duration);
    }

    public static void showErrorMessage(MessageProvider provider, int duration) {
        showWithProvider(Level.E, provider, duration);
    }

    public static void showErrorText(final CharSequence message, int duration) {
        showToast(Level.E, message, duration);
    }

    public static void showMessageText(final CharSequence message, int duration) {
        showToast(Level.M, message, duration);
    }

    public static void showMessageProvider(MessageProvider provider, int duration) {
        showWithProvider(Level.M, provider, duration);
    }
}
