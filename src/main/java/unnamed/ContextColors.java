/*
 * Static wrappers that pass a context and a color resource id to ContextCompat and return either
 * one color int or a ColorStateList; the private constructor keeps the class from being
 * instantiated.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.core.content.ContextCompat;

/**
 * Colors by resource id, through ContextCompat.
 */
public final class ContextColors {
    private ContextColors() {
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        return ContextCompat.getColorStateList(context, resId);
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }
}
