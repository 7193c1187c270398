/*
 * Keeps a scrolling child's bottom padding equal to how much of its AppBarLayout is still on
 * screen. onDependentViewChanged caches the app bar on its first call, sets the padding and starts
 * a per-frame follow-up. onMeasureChild reapplies the padding in each layout pass, and
 * onStartNestedScroll starts the follow-up as a scroll begins. The follow-up requests layout every
 * animation frame until the child's and the app bar's tops stop moving, and the scrollPending flag
 * lets only one such chain run at a time.
 */
package org.melriria.game.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class BottomBarScrollingBehaviour extends AppBarLayout.ScrollingViewBehavior{
    /**
     * True while a frame-by-frame chain from schedulePaddingSync is running; it is set before the
     * first post and cleared only when the chain ends.
     */
    public boolean scrollPending = false;
    /**
     * Set from the first dependency seen in onDependentViewChanged and never replaced;
     * onMeasureChild and onStartNestedScroll skip their app bar work until it is set.
     */
    public AppBarLayout appBarLayout;

    public final int getBottomInset(AppBarLayout appBarLayout) {
        // Total scroll range plus the bar's top: with a range of 200 px, a top of 0 gives 200, a
        // top of -150 gives 50 and a top of -200 gives 0.
        return appBarLayout.getTotalScrollRange() + appBarLayout.getTop();
    }

    public final void schedulePaddingSync(final View child, final View dependency) {
        // A second call while a chain is running is dropped, because the running chain already
        // watches both views.
        if (scrollPending)
            return;
        final int initialTop = child.getTop();
        final int initialBottom = dependency.getTop();
        scrollPending = true;
        // Runs once per animation frame, and each run compares the current tops of child and
        // dependency with the last ones it saw.
        child.postOnAnimation(new Runnable() {

            public int lastTop = initialTop;
            public int lastBottom = initialBottom;

            // Counts consecutive frames with no movement; a change in either top resets it to 0.
            public int stableCount;

            @Override
            public void run() {

                final int currentTop = child.getTop();
                final int currentBottom = dependency.getTop();
                boolean changed = false;
                if (currentTop != lastTop) {
                    lastTop = currentTop;
                    changed = true;
                    stableCount = 0;
                }
                if (currentBottom != lastBottom) {
                    lastBottom = currentBottom;
                    changed = true;
                    stableCount = 0;
                }

                if (!changed)
                    stableCount++;

                // If the top and bottom haven't changed for several animation frames assume we
                // probably aren't waiting on an animation
                if (stableCount <= 5) {
                    // Layout is requested on every frame, moving or not, so that onMeasureChild
                    // re-derives the padding from the app bar's current top; the run then posts
                    // itself again.
                    child.requestLayout();
                    child.postOnAnimation(this);
                } else {
                    // Reached on the sixth unchanged frame in a row: one last layout, then the
                    // flag clears so a later call can start a new chain.
                    child.requestLayout();
                    scrollPending = false;
                }
            }
        });
    }

    // Keeps the child's bottom padding equal to the visible part of the app bar.
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // The first dependency is cast and kept, and later calls reuse it even if a different view
        // is passed.
        if (this.appBarLayout == null)
            appBarLayout = (AppBarLayout) dependency;
        // Super runs first, so the child is offset under the bar before its padding is set.
        boolean handled = super.onDependentViewChanged(parent, child, dependency);

        final int paddingBottom = getBottomInset(appBarLayout);
        boolean changed = false;
        if (paddingBottom != child.getPaddingBottom()) {
            child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), paddingBottom);
            child.requestLayout();
            changed = true;
        }
        // Scheduled even when the padding did not change, because the bar may still be moving
        // toward its final top.
        schedulePaddingSync(child, dependency);
        // Reports a change if either the offset or the padding moved.
        return handled || changed;
    }



    public BottomBarScrollingBehaviour() {
        super();
    }

    public BottomBarScrollingBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // Nothing happens here until onDependentViewChanged has cached the app bar.
        if (appBarLayout != null) {
            // The padding is set before super measures the child, so this same pass already sees
            // it; no extra requestLayout is needed because a layout is already underway.
            final int paddingBottom = getBottomInset(appBarLayout);
            if (paddingBottom != child.getPaddingBottom()) {
                child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), paddingBottom);
            }
        }

        return super.onMeasureChild(parent, child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
    }


    // Starts following the app bar while a nested scroll begins.
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int axes) {
        // Skipped until onDependentViewChanged has run at least once.
        if (appBarLayout != null)
            schedulePaddingSync(child, appBarLayout);
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes);
    }


}
