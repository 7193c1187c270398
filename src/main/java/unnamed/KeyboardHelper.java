/*
 * Shows and hides the soft keyboard through the InputMethodManager taken from the view's context;
 * a null view is ignored.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for a view.
 */
public final class KeyboardHelper {

    public static final KeyboardHelper INSTANCE = new KeyboardHelper();

    private KeyboardHelper() {
    }

    public void showKeyboard(View view) {
        if (view != null) {
            manager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKeyboard(View view) {
        // Flags 0 hides the keyboard with no extra conditions.
        hideKeyboard(view, 0);
    }

    public void hideKeyboard(View view, int flags) {
        if (view != null) {
            // Hiding works through the token of the view's window, not through the view itself.
            manager(view).hideSoftInputFromWindow(view.getWindowToken(), flags);
        }
    }

    private static InputMethodManager manager(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
