/*
 * Static entry points that take a CheckedTextView and pass each request through a nested helper
 * class straight to the view's own check-mark getter or tint setter. No state is kept, and no
 * version check happens in between.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.CheckedTextView;

/**
 * Helper for API compatibility with {@link android.widget.CheckedTextView}.
 */
public abstract class CheckedTextViewCompat {

    /**
     * Get the drawable used for the check mark of {@code view}.
     */
    public static Drawable getCheckMarkDrawable(CheckedTextView view) {
        // Returns whatever drawable the view currently holds for its check mark, unchanged.
        return CheckMarkDrawableHelper.getDrawable(view);
    }

    ///////////////////////////////////////////////////////////////////////////
    // CheckedTextView tinting helpers
    ///////////////////////////////////////////////////////////////////////////

    /**
     * @see android.widget.CheckedTextView#setCheckMarkTintList
     * @param tint the tint
     */
    public static void setCheckMarkTintList(CheckedTextView view,
            ColorStateList tint) {
        // Tint list and tint mode go through separate setters, so setting one leaves the other as
        // it was.
        CheckMarkTintHelper.setTintList(view, tint);
    }

    /**
     * @see android.widget.CheckedTextView#setCheckMarkTintMode
     */
    public static void setCheckMarkTintMode(CheckedTextView view,
            PorterDuff.Mode tintMode) {
        CheckMarkTintHelper.setTintMode(view, tintMode);
    }

    /**
     * Abstract holder for one static forwarder, so callers use getDrawable without an instance.
     */
    public abstract static class CheckMarkDrawableHelper {

        public static Drawable getDrawable(CheckedTextView view) {
            return view.getCheckMarkDrawable();
        }

    }

    /**
     * Each forwarder passes its argument to the matching CheckedTextView setter as given.
     */
    public abstract static class CheckMarkTintHelper {

        public static void setTintList(CheckedTextView view, ColorStateList list) {
            view.setCheckMarkTintList(list);
        }

        public static void setTintMode(CheckedTextView view, PorterDuff.Mode mode) {
            view.setCheckMarkTintMode(mode);
        }

    }

}
