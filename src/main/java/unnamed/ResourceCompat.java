/*
 * These are package-private static pass-throughs. The private constructor keeps the class from
 * being instantiated, and each call returns whatever AppCompatResources returns for the id.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Color state lists and drawables by resource id, through AppCompatResources.
 */
final class ResourceCompat {
    private ResourceCompat() {
    }

    static ColorStateList getColorStateList(Context context, int resId) {
        return AppCompatResources.getColorStateList(context, resId);
    }

    static Drawable getDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }
}
