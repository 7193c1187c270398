/*
 * Offers one shared Visibility helper that shows or hides a view and ignores null views.
 */
package unnamed;

import android.view.View;

/**
 * View helpers; {@link #visibility} shows and hides views.
 */
public final class ViewUtils {

    public static final Visibility visibility = new Visibility();

    private ViewUtils() {
    }

    public static final class Visibility {

        public void show(View view) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }

        public void hide(View view) {
            if (view != null) {
                // GONE rather than INVISIBLE, so the hidden view also takes no layout space.
                view.setVisibility(View.GONE);
            }
        }
    }
}
