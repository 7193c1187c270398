/*
 * Gives views animated elevation through state list animators. setAppBarElevation builds an
 * animator in code that lifts an enabled view to a given elevation and keeps it flat while it is
 * liftable but not lifted. applyStateListAnimator instead inflates the animator named by the
 * view's stateListAnimator attribute. setOutlineBounds makes the outline, and so the shadow,
 * follow the view's bounds.
 */
package unnamed;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

/** Helpers for app bar elevation and state list animators. */
public abstract class AppBarElevation {

    public static void setAppBarElevation(final View view, final float elevation) {
        int duration = view.getResources().getInteger(Dimens.app_bar_elevation_anim_duration);

        // States are matched in the order they are added and the first match wins, so the
        // liftable-but-unlifted entry must come before the plain enabled one. An enabled,
        // liftable, unlifted view animates to 0; once lifted it animates to elevation. A disabled
        // view falls to the empty state and drops to 0 at once.
        StateListAnimator stateListAnimator = new StateListAnimator();

        // Liftable but not lifted: no elevation
        stateListAnimator.addState(
                new int[] {
                        android.R.attr.state_enabled,
                        Attrs.state_liftable,
                        -Attrs.state_lifted
                },
                ObjectAnimator
                        .ofFloat(view, "elevation", 0)
                        .setDuration(duration)
        );

        // Enabled: use 'elevation'
        stateListAnimator.addState(
                new int[] { android.R.attr.state_enabled },
                ObjectAnimator
                        .ofFloat(view, "elevation", elevation)
                        .setDuration(duration)
        );

        // Default state; set no elevation
        stateListAnimator.addState(
                new int[]{},
                ObjectAnimator.ofFloat(view, "elevation", 0).setDuration(0));

        view.setStateListAnimator(stateListAnimator);
    }

    public static final int[] STATE_LIST_ANIMATOR_ATTRS = new int[]{android.R.attr.stateListAnimator};

    public static void applyStateListAnimator(
            final View view, final AttributeSet attrs, final int defStyleAttr,
            final int defStyleRes) {
        final Context context = view.getContext();
        final TypedArray a = StyleUtils.obtainStyledAttributes(context, attrs, STATE_LIST_ANIMATOR_ATTRS,
                defStyleAttr, defStyleRes);
        try {
            // Index 0 is the only attribute in STATE_LIST_ANIMATOR_ATTRS; with no value the view
            // keeps its current animator, and finally recycles the array even if inflation throws.
            if (a.hasValue(0)) {
                final StateListAnimator sla = AnimatorInflater.loadStateListAnimator(context,
                        a.getResourceId(0, 0));
                view.setStateListAnimator(sla);
            }
        } finally {
            a.recycle();
        }
    }

    public static void setOutlineBounds(final View view) {
        view.setOutlineProvider(ViewOutlineProvider.BOUNDS);
    }
}
