/*
 * Animates a view's visibility change with a circular clip: the transition framework calls
 * onAppear or onDisappear, and both pass the view to reveal, which grows the circle from zero to a
 * radius that covers the whole view, or shrinks it back to zero.
 */
package org.melriria.game.transitions;

import android.animation.Animator;
import android.graphics.Point;
import android.transition.TransitionValues;
import android.transition.Visibility;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

/**
 * Shows or hides a view as a circle growing from, or shrinking to, a centre point (the view's
 * centre unless one is set).
 */
public class CircularReveal extends Visibility {

    private Point center;

    public void setCenter(Point center) {
        this.center = center;
    }

    @Override
    public Animator onAppear(ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
        return reveal(view, true);
    }

    @Override
    public Animator onDisappear(ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
        return reveal(view, false);
    }

    private Animator reveal(View view, boolean appear) {
        int x = center != null ? center.x : view.getWidth() / 2;
        int y = center != null ? center.y : view.getHeight() / 2;
        // The radius is the distance from the centre to the farthest corner, so the circle covers
        // the whole view. A 100×60 view with no centre set gives hypot(50, 30) ≈ 58.3; a centre of
        // (10, 10) gives hypot(90, 50) ≈ 103.
        float radius = (float) Math.hypot(Math.max(x, view.getWidth() - x), Math.max(y, view.getHeight() - y));
        return ViewAnimationUtils.createCircularReveal(view, x, y, appear ? 0 : radius, appear ? radius : 0);
    }
}
