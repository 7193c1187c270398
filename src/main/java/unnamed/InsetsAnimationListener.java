/*
 * Keeps a view visually in place while an IME inset animation moves its layout, then eases it to
 * its new spot. onPrepare records the view's screen Y before the layout change. onStart measures
 * the Y after the change and translates the view back by the difference. onProgress shrinks that
 * offset toward zero, and onEnd clears it.
 */
package unnamed;

import android.view.View;

import java.util.List;

public class InsetsAnimationListener extends WindowInsets2.InsetsAnimationCallback {
    public final int[] location = new int[2];

    public final View view;
    public int offsetY;
    public int startScreenY;

    public InsetsAnimationListener(View view) {
        super(0);
        this.view = view;
    }

    @Override
    public zw4 onProgress(
            zw4 insets,
            List runningAnimations
    ) {
        for (Object element : runningAnimations) {
            WindowInsets2 anim = (WindowInsets2) element;
            // Only an animation whose type mask includes the IME drives the translation. Other
            // running animations are skipped, and the loop stops at the first match.
            if ((anim.getTypeMask() & zw4.m.ime()) != 0) {
                float interpolatedFraction = anim.getInterpolatedFraction();
                float y = MathUtils.interpolate(
                        offsetY, 0, interpolatedFraction);
                view.setTranslationY(y);
                break;
            }
        }
        return insets;
    }


    @Override
    public void onPrepare(WindowInsets2 animation) {
        view.getLocationOnScreen(location);
        startScreenY = location[1];
    }

    @Override
    public WindowInsets2.Bounds onStart(
            WindowInsets2 animation,
            WindowInsets2.Bounds bounds
    ) {
        view.getLocationOnScreen(location);
        final int y = location[1];
        // The offset is the old Y minus the new Y. For example, 1200 before and 900 after gives
        // 300, which pushes the view back down to where it was drawn.
        offsetY = startScreenY - y;
        view.setTranslationY(offsetY);
        return bounds;
    }


    @Override
    public void onEnd(WindowInsets2 animation) {
        // Resets the translation so the view rests at its final layout position.
        view.setTranslationY(0f);
    }
}
