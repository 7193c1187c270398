/*
 * Caches one slide-in and one slide-out vertical TranslateAnimation of 400 ms in static fields
 * shared by all callers. Each one is rebuilt only when the view's measured height differs from the
 * height it was last built for.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class ViewAnimations {
    public static Animation slideInAnimation;
    public static Animation slideOutAnimation;
    public static int inHeight;
    public static int outHeight;

    // The cached animation is rebuilt whenever the view's measured height changes.
    public static Animation getSlideInAnimation(View view) {
        // inHeight starts at 0, so a view measured at 0 would match before any animation exists;
        // the null check still forces the first build.
        if (!matchesInHeight(view) || slideInAnimation == null) {
            // For a view measured at 120 px, it starts 120 px above its place and slides down to
            // 0.
            slideInAnimation = new TranslateAnimation(0.0f, 0.0f, (float) (-view.getMeasuredHeight()), 0.0f);
            slideInAnimation.setDuration(400);
            setInHeight(view.getMeasuredHeight());
        }
        return slideInAnimation;
    }

    public static Animation getSlideOutAnimation(View view) {
        if (!matchesOutHeight(view) || slideOutAnimation == null) {
            // For a view measured at 120 px, it moves from its place to 120 px above, sliding up
            // out of view.
            slideOutAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float) (-view.getMeasuredHeight()));
            slideOutAnimation.setDuration(400);
            setOutHeight(view.getMeasuredHeight());
        }
        return slideOutAnimation;
    }

    /**
     * Uses getMeasuredHeight, so the view must have been measured; an unmeasured view reads as 0.
     */
    public static boolean isHeightEqual(int height, View view) {
        if (height == view.getMeasuredHeight()) {
            return true;
        }
        return false;
    }

    public static boolean matchesInHeight(View view) {
        return isHeightEqual(inHeight, view);
    }

    public static boolean matchesOutHeight(View view) {
        return isHeightEqual(outHeight, view);
    }

    public static void setInHeight(int height) {
        inHeight = height;
    }

    public static void setOutHeight(int height) {
        outHeight = height;
    }
}
