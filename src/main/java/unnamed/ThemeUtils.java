/*
 * Reads theme attributes from a view's AttributeSet and wraps a Context when a material theme
 * overlay is set. wrap resolves the overlay first and returns the context unchanged if there is
 * none or it is already applied. Otherwise it builds a ThemedContextWrapper and layers the view's
 * own theme on top.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public abstract class ThemeUtils {
    /**
     * Index order matters: getThemeId reads index 0 as the platform theme and index 1 as the app
     * theme.
     */
    public static final int[] THEME_ATTRS = {android.R.attr.theme, Attrs.theme};
    public static final int[] OVERLAY_ATTRS = {Attrs.materialThemeOverlay};

    public static int getThemeId(Context context, AttributeSet attributeSet) {
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, THEME_ATTRS);
        int androidThemeId = attributes.getResourceId(0, 0);
        int appThemeId = attributes.getResourceId(1, 0);
        // The TypedArray is recycled only after both ids are copied into ints.
        attributes.recycle();
        // The platform android:theme wins; the app theme is used only when the platform value is 0
        // (unset).
        return androidThemeId == 0 ? appThemeId : androidThemeId;
    }

    public static int getOverlayId(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, OVERLAY_ATTRS, defStyleAttr, defStyleRes);
        int overlayId = attributes.getResourceId(0, 0);
        attributes.recycle();
        return overlayId;
    }

    public static Context wrap(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        int overlayId = getOverlayId(context, attributeSet, defStyleAttr, defStyleRes);
        // Skips rewrapping when the context already carries this same overlay id, so repeated
        // calls don't stack wrappers.
        boolean alreadyWrapped = (context instanceof ThemedContextWrapper) && ((ThemedContextWrapper) context).getThemeResId() == overlayId;
        if (overlayId == 0 || alreadyWrapped) {
            return context;
        }
        ThemedContextWrapper themedContext = new ThemedContextWrapper(context, overlayId);
        int themeId = getThemeId(context, attributeSet);
        if (themeId != 0) {
            // force=true lets the view's theme overwrite values the overlay already set. If both
            // define an attribute, the view theme's value wins.
            themedContext.getTheme().applyStyle(themeId, true);
        }
        return themedContext;
    }
}
