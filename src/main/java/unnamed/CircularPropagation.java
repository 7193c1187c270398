/*
 * Computes a start delay for each view in a transition that grows with the view's distance from
 * the transition's epicenter, so views start in a ripple spreading out from that point. Appearing
 * views get a positive delay and all other views a negative one; the delay is scaled by the
 * transition duration and divided by speedFactor.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;
import androidx.transition.VisibilityPropagation;

public class CircularPropagation extends VisibilityPropagation {
    /**
     * Divisor applied to every delay; raising it shortens all delays in proportion.
     */
    public float speedFactor = 3.0f;
    
    /**
     * Plain Euclidean distance between (x, y) and (x2, y2).
     */
    public static float distance(final float x, final float y, final float x2, final float y2) {
        return (float)Math.sqrt((x2 - x) * (x2 - x) + (y2 - y) * (y2 - y));
    }
    
    @Override
    public long getStartDelay(final ViewGroup viewGroup, final Transition transition, TransitionValues startValues, TransitionValues endValues) {
        if (startValues == null && endValues == null) {
            return 0L;
        }
        int directionMultiplier;
        TransitionValues positionValues;
        // A view counts as appearing only when end values exist and it was not visible at the
        // start, and then its end position is measured; otherwise its start position is measured
        // and the delay turns negative.
        if (endValues != null && this.getViewVisibility(startValues) != View.VISIBLE) {
            directionMultiplier = 1;
            positionValues = endValues;
        }
        else {
            directionMultiplier = -1;
            positionValues = startValues;
        }
        final int viewX = this.getViewX(positionValues);
        final int viewY = this.getViewY(positionValues);
        final Rect epicenter = transition.getEpicenter();
        int epicenterX;
        int epicenterY;
        if (epicenter != null) {
            epicenterX = epicenter.centerX();
            epicenterY = epicenter.centerY();
        }
        else {
            // Without an epicenter, the center of the scene root on screen, shifted by its
            // translation, is used instead.
            final int[] location = new int[2];
            viewGroup.getLocationOnScreen(location);
            epicenterX = Math.round(location[0] + viewGroup.getWidth() / 2 + viewGroup.getTranslationX());
            epicenterY = Math.round(location[1] + viewGroup.getHeight() / 2 + viewGroup.getTranslationY());
        }
        // Distance to the epicenter relative to the scene's diagonal
        final float distanceFraction = distance(viewX, viewY, epicenterX, epicenterY) / distance(0.0f, 0.0f, viewGroup.getWidth(), viewGroup.getHeight());
        final long duration = transition.getDuration();
        // A negative duration falls back to 300 ms. For example, in a 600x800 scene (diagonal
        // 1000), an appearing view 500 px from the epicenter gives 300 * 1 / 3 * 0.5 = 50 ms.
        return Math.round(((duration < 0L) ? 300L : duration) * directionMultiplier / this.speedFactor * distanceFraction);
    }
}
