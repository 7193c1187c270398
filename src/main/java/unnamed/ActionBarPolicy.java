/*
 * Derives action-bar layout values from the context's resources and theme: how many action buttons
 * fit the screen's dp size, the bar height from the action bar style, tab width limits and half
 * the screen width. Values are read from the context on each call, so they follow the current
 * configuration.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;

public class ActionBarPolicy {
    public Context context;

    public ActionBarPolicy(Context activity) {
        context = activity;
    }

    public static ActionBarPolicy of(Context context) {
        return new ActionBarPolicy(context);
    }

    public int getMaxActionButtons() {
        Configuration config = context.getResources().getConfiguration();

        final int widthDp = config.screenWidthDp;
        final int heightDp = config.screenHeightDp;

        // Sizes fall into buckets checked from largest down; e.g. a 411 x 731 dp screen with
        // smallest width 411 fails the first two tests and passes the width 360 test, giving 3.
        if (config.smallestScreenWidthDp > 600 || widthDp > 600 ||
            (widthDp > 960 && heightDp > 720) ||
            (widthDp > 720 && heightDp > 960)) {
            // Large screens show 5 items
            return 5;
          } else if (widthDp >= 500 || (widthDp > 640 && heightDp > 480) ||
            (widthDp > 480 && heightDp > 640)) {
            // Medium screens show 4
            return 4;
          } else if (widthDp >= 360) {
            // Small screens show 3
            return 3;
          } else {
            // For the smallest of the smallest, we only show 2 max
            return 2;
          }
    }

    public int getActionBarHeight() {
        int height;
        // With no attribute set passed, the height comes from the theme's action bar style; an
        // unset height reads as 0.
        TypedArray a = context.obtainStyledAttributes(null,
                StyleableIds.ActionBar,
                ThemeAttrIds.actionBarStyle, 0);
        height = a.getLayoutDimension(StyleableIds.ActionBar_height, 0);

        Resources r = context.getResources();
        if (!hasEmbeddedTabs()) {
            // Without embedded tabs the height is capped at the stacked maximum
            height = Math.min(height, r.getDimensionPixelSize(DimenIds.abc_action_bar_stacked_max_height));
        }

        // Recycled only after all reads, as a recycled array must not be used again.
        a.recycle();
        return height;
    }

    public boolean isTargetSdkBelow14() {
        return context.getApplicationInfo().targetSdkVersion < 14;
    }

    public int getHalfScreenWidth() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Integer division rounds down: 1081 pixels gives 540.
        return metrics.widthPixels / 2;
    }

    public int getStackedTabMaxWidth() {
        Resources res = context.getResources();
        return res.getDimensionPixelSize(DimenIds.abc_action_bar_stacked_tab_max_width);
    }

    public boolean hasEmbeddedTabs() {
        Resources res = context.getResources();
        return res.getBoolean(BoolIds.abc_action_bar_embed_tabs);
    }

    public boolean showsOverflowMenuButton() {
        return true;
    }
}
