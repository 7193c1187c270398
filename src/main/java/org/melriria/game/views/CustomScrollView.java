/*
 * Scroll view that intercepts a touch gesture only when the gesture detector judges the movement
 * more vertical than horizontal, leaving mostly horizontal drags to its children.
 */
package org.melriria.game.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    public GestureDetector gestureDetector;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(new ScrollGestureListener());
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // the detector must see every event, so both sides are always evaluated
        boolean intercept = super.onInterceptTouchEvent(ev)
                & gestureDetector.onTouchEvent(ev);
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    public class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distX, float distY) {
            try {
                // A drag of 3 px across and 10 px down counts as vertical; equal distances do not.
                return Math.abs(distY) > Math.abs(distX);
            } catch (Exception e) {
            }
            return false;
        }
    }
}
