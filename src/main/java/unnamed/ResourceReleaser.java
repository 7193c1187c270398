package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Lets go of what a finished screen's views still hold: each background drawable drops its
 * callback to its view, so neither keeps the other alive.
 */
public final class ResourceReleaser {

    private ResourceReleaser() {
    }

    public static void release(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            release(activity.getWindow().getDecorView());
        }
    }

    public static void release(View view) {
        if (view == null) {
            return;
        }
        Drawable background = view.getBackground();
        if (background != null) {
            background.setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                release(group.getChildAt(i));
            }
        }
    }
}
