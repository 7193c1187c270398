/*
 * Interpolates an android Rect for property animations. It writes each result into one shared Rect
 * and returns that same instance every time.
 */
package unnamed;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

public class RectEvaluator implements TypeEvaluator {
    public final Rect rect;

    public RectEvaluator(Rect rect) {
        this.rect = rect;
    }

    public Rect interpolate(float fraction, Rect startValue, Rect endValue) {
        // Each edge is start + (int)((end - start)·fraction), truncated toward zero; left 0→10 at
        // 0.55 gives 5.
        this.rect.set(startValue.left + ((int) (((float) (endValue.left - startValue.left)) * fraction)), startValue.top + ((int) (((float) (endValue.top - startValue.top)) * fraction)), startValue.right + ((int) (((float) (endValue.right - startValue.right)) * fraction)), startValue.bottom + ((int) (((float) (endValue.bottom - startValue.bottom)) * fraction)));
        return this.rect;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return interpolate(fraction, (Rect) startValue, (Rect) endValue);
    }
}
