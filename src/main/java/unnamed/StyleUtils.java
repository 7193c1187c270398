/*
 * Forwards to Context.obtainStyledAttributes unchanged, and the caller must recycle the returned
 * TypedArray after reading it.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * Style attribute lookups.
 */
final class StyleUtils {
    private StyleUtils() {
    }

    static TypedArray obtainStyledAttributes(Context context, AttributeSet attrs, int[] attributes,
            int defStyleAttr, int defStyleRes) {
        return context.obtainStyledAttributes(attrs, attributes, defStyleAttr, defStyleRes);
    }
}
