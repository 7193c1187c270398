/*
 * Two-state switch whose movable highlight slides over one of two labels, showing whether the
 * current shot is a putt. A click reads the UpdateShotSave stored in the view's tag under
 * R.id.update_shot, moves the highlight, updates the save's putt flag and then notifies the
 * listener. setToggleButtonSwitch sets the state from outside without animation, and without
 * touching the save or the listener. During an animated move the highlight's background is
 * transparent, and it turns white when the move ends.
 */
package org.melriria.game.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.melriria.game.R;
import org.melriria.game.data.model.UpdateShotSave;

import androidx.core.content.ContextCompat;
import unnamed.TextViewMeasure;
import unnamed.ToggleListener;

/**
 * Two-option sliding switch: a movable button slides between the left ("on green") and the right option.
 */
public class ToggleButtonSwitch extends FrameLayout implements View.OnClickListener {

    public TextView movableButton;
    public TextView leftButton;
    public TextView rightButton;

    public ToggleListener listener;

    public ToggleButtonSwitch(Context context) {
        this(context, null);
    }

    public ToggleButtonSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Because the layout is attached to this view, the returned view is this switch, so the
        // lookups below search its inflated children.
        final View view = LayoutInflater.from(context).inflate(R.layout.sliding_toggle_switch, this, true);

        movableButton = view.findViewById(R.id.movable_button);
        leftButton = view.findViewById(R.id.button_left);
        rightButton = view.findViewById(R.id.button_right);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        setBackgroundResource(R.drawable.rounded_rectangle);
        movableButton.setBackgroundResource(R.drawable.transparent_button_background);
    }

    /**
     * defStyleAttr is not passed on; this form behaves exactly like the two-argument one.
     */
    public ToggleButtonSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    @Override
    public void onClick(View v) {
        // The caller must tag the view with an UpdateShotSave first; without one, clicks do
        // nothing, not even move the highlight.
        final UpdateShotSave updateShotSave = (UpdateShotSave) getTag(R.id.update_shot);
        if (updateShotSave == null)
            return;

        // Only the two labels have this listener, so any other click comes from the left label; it
        // selects the on-green side and marks the shot as a putt.
        if (v.getId() == R.id.button_right) {
            setOffGreenSelected(true);
            updateShotSave.setPuttShot(false);
        } else {
            setOnGreenSelected(true);
            updateShotSave.setPuttShot(true);
        }

        if (listener != null) {
            // The listener receives the save's isTeeShot value, not the putt flag just set.
            listener.onToggle(updateShotSave.isTeeShot);
        }
    }

    private void setOffGreenSelected(final boolean animate) {
        rightButton.setTextColor(ContextCompat.getColor(getContext(), R.color.cgBlack));
        leftButton.setTextColor(ContextCompat.getColor(getContext(), R.color.cgTextGray));

        // Widths are read at call time, and before layout both are 0, so the target x is 0.
        // Otherwise the target puts the highlight's right edge at the switch's right edge: a 300
        // px switch with a 120 px highlight gives x 180.
        final int buttonWidth = movableButton.getWidth();
        final float left = (float) getWidth() - buttonWidth;

        final ObjectAnimator animator = ObjectAnimator.ofFloat(movableButton, "x", left);
        // Without animation the listener is not attached, so the white background is set here
        // directly; the zero-duration animator still moves the view to the target.
        if (!animate) {
            movableButton.setBackgroundResource(R.drawable.rounded_white_background);
            animator.setDuration(0);
        } else {
            animator.addListener(animatorListener);
        }

        animator.start();
    }

    private void setOnGreenSelected(final boolean animate) {
        leftButton.setTextColor(ContextCompat.getColor(getContext(), R.color.cgTextGreen));
        rightButton.setTextColor(ContextCompat.getColor(getContext(), R.color.cgTextGray));

        // The left-side target x is whatever TextViewMeasure.measureTextWidth returns for the left
        // label, not a layout position.
        final float buttonWidth = TextViewMeasure.measureTextWidth(leftButton);

        final ObjectAnimator animator = ObjectAnimator.ofFloat(movableButton, "x", buttonWidth);

        if (!animate) {
            animator.setDuration(0);
            movableButton.setBackgroundResource(R.drawable.rounded_white_background);
        } else {
            animator.addListener(animatorListener);
        }

        animator.start();
    }

    /**
     * Shared by both animated moves: the highlight is transparent while sliding and white once it
     * stops.
     */
    public Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            movableButton.setBackgroundResource(R.drawable.transparent_button_background);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            movableButton.setBackgroundResource(R.drawable.rounded_white_background);
        }
    };

    /**
     * true selects the left, on-green side; neither branch updates the UpdateShotSave or calls the
     * listener.
     */
    public void setToggleButtonSwitch(boolean isTee) {
        if (isTee) {
            setOnGreenSelected(false);
        } else {
            setOffGreenSelected(false);
        }
    }

    public void setListener(final ToggleListener listener) {
        this.listener = listener;
    }
}
