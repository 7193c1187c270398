/*
 * Applies the standard scrolling offset to its child and, once a padding target has been set, also
 * gives that target a bottom padding equal to its own top within its parent.
 */
package org.melriria.game.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class MyBehavior extends AppBarLayout.ScrollingViewBehavior {

    /**
     * Stays null until setPaddingTarget is called; while it is null, only the standard offset
     * runs.
     */
    public View paddingTarget;
    public void setPaddingTarget(View v){
        paddingTarget = v;
    }
    public MyBehavior() {
        super();
    }

    public MyBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Pads the target's bottom by its own top offset.
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        boolean handled = super.onDependentViewChanged(parent, child, dependency);

        if(paddingTarget != null){
            // A target whose top is 120 px gets 120 px of bottom padding; the padding is set on
            // every dependency change without comparing or requesting layout, and only super's
            // result is returned.
            int paddingBottom = paddingTarget.getTop();
            paddingTarget.setPadding(paddingTarget.getPaddingLeft(), paddingTarget.getPaddingTop(), paddingTarget.getPaddingRight(), paddingBottom);
        }
        return handled;
    }
}
