/*
 * Sets a scrolling child's bottom padding to the app bar's visible height each time the app bar
 * moves, as one update per dependency change with no follow-up frames and no adjustment at measure
 * time.
 */
package org.melriria.game.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class FixScrollingFooterBehavior extends AppBarLayout.ScrollingViewBehavior{
    /**
     * Cached from the first dependency and reused on every later call.
     */
    public AppBarLayout appBarLayout;

    public final int getBottomInset(AppBarLayout appBarLayout) {
        // Example: a 200 px scroll range with the bar's top at -120 gives 80 px of padding.
        return appBarLayout.getTotalScrollRange() + appBarLayout.getTop();
    }

    // Keeps the child's bottom padding equal to the visible part of the app bar.
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (this.appBarLayout == null)
            appBarLayout = (AppBarLayout) dependency;
        // Super runs first so the child's offset is settled before the padding is compared.
        boolean handled = super.onDependentViewChanged(parent, child, dependency);
        final int paddingBottom = getBottomInset(appBarLayout);
        boolean changed = false;

        if (paddingBottom != child.getPaddingBottom()) {
            child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), paddingBottom);
            // Layout is requested only when the padding actually changed, and the return value
            // then reports the change.
            child.requestLayout();
            changed = true;
        }


        return handled || changed;
    }

    public FixScrollingFooterBehavior() {
        super();
    }

    public FixScrollingFooterBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
