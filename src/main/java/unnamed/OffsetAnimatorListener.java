package unnamed;

import android.animation.ValueAnimator;

/**
 * Hands an animation's progress (0 to 1) on as the offset of one group of a view's items.
 */
public class OffsetAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public interface Callback {
        void onOffsetChanged(float offset, int offsetIndex);
    }

    public final int index;
    public final Callback callback;

    public OffsetAnimatorListener(int index, Callback callback) {
        this.index = index;
        this.callback = callback;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        callback.onOffsetChanged(animation.getAnimatedFraction(), index);
    }
}
