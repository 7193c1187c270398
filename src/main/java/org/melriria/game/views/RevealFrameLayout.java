/*
 * Shows and hides every child with a circular reveal centred at (x, 0). conceal starts one
 * shrinking animator per attached child and keeps it in concealAnimators; when it ends, it makes
 * its child INVISIBLE unless it was cancelled. reveal cancels any concealment still running, makes
 * every child visible and grows the circle on attached children. Children not attached to a window
 * change visibility at once, without animation.
 */
package org.melriria.game.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A frame whose children open and close as a circle growing from, or shrinking to, a point on its
 * top edge.
 */
public class RevealFrameLayout extends FrameLayout {

    /**
     * Conceal animators still running; reveal cancels them so that a late end cannot hide a child
     * that was just shown again.
     */
    private final List<Animator> concealAnimators = new ArrayList<>();

    public RevealFrameLayout(Context context) {
        super(context);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the children from x on the top edge. */
    public void reveal(int x) {
        // Copied and cleared before cancelling, because cancel also runs onAnimationEnd, which
        // removes from concealAnimators; looping over the live list would change it mid-loop.
        List<Animator> running = new ArrayList<>(concealAnimators);
        concealAnimators.clear();
        for (Animator animator : running) {
            animator.cancel();
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(View.VISIBLE);
            if (child.isAttachedToWindow()) {
                // The circle can't run on a detached view, hence the check; such a child is only
                // made visible.
                ViewAnimationUtils.createCircularReveal(child, x, 0, 0, radius(child, x)).start();
            }
        }
    }

    /** Hides the children towards x on the top edge. */
    public void conceal(int x) {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (!child.isAttachedToWindow()) {
                child.setVisibility(View.INVISIBLE);
                continue;
            }
            Animator animator = ViewAnimationUtils.createCircularReveal(child, x, 0, radius(child, x), 0);
            animator.addListener(new AnimatorListenerAdapter() {
                private boolean cancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    // onAnimationEnd also follows a cancel, so this flag keeps a cancelled
                    // concealment from hiding a child that reveal has just shown.
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    concealAnimators.remove(animation);
                    if (!cancelled) {
                        child.setVisibility(View.INVISIBLE);
                    }
                }
            });
            concealAnimators.add(animator);
            animator.start();
        }
    }

    private static float radius(View child, int x) {
        // The distance from (x, 0) to the farther bottom corner, so the circle covers the whole
        // child; e.g. x = 30 on a 100×80 child gives hypot(70, 80) ≈ 106.3.
        return (float) Math.hypot(Math.max(x, child.getWidth() - x), child.getHeight());
    }
}
