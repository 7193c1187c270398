/*
 * Static helper that sets whether an ObjectAnimator, when it starts, cancels running animators on
 * the same target and properties.
 */
package unnamed;

import android.animation.ObjectAnimator;

public abstract class AnimatorUtils {
    public static void setAutoCancel(final ObjectAnimator objectAnimator, final boolean autoCancel) {
        objectAnimator.setAutoCancel(autoCancel);
    }
}
