package unnamed;

import android.animation.ValueAnimator;

/**
 * Hands each frame of one of several animators on to a callback, with the animator's index.
 */
public final class IndexedUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public interface Callback {
        /** fraction is how far the animation has run (0 to 1, after its interpolator). */
        void onUpdate(float fraction, int index);
    }

    private final int index;
    private final Callback callback;

    public IndexedUpdateListener(int index, Callback callback) {
        this.index = index;
        this.callback = callback;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        callback.onUpdate(animation.getAnimatedFraction(), index);
    }
}
