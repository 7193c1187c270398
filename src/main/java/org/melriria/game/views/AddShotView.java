/*
 * Draws a round add-shot button with its own press feedback and click dispatch. onSizeChanged
 * records the size. onDraw paints a filled, outlined circle with a plus sign, or a smaller plus
 * over the word PUTT for the PUTT type, and then a translucent ripple layer chosen by rippleState.
 * onTouchEvent moves that state from pressed on touch down to released on touch up, starts a 400
 * ms animator whose fraction grows a ripple circle from the release point, and calls the stored
 * click listener. The ripple clears when the fraction reaches 1, or on cancel.
 */
package org.melriria.game.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import org.melriria.game.R;

import androidx.core.content.ContextCompat;
import unnamed.Logger4;
import unnamed.TextRenderer;
import unnamed.UnitUtils;

public final class AddShotView extends View {

    public final Paint fillPaint;
    public final Paint strokePaint;
    public final Paint textPaint;
    public Resources resources;
    public final Rect textBounds;

    /**
     * Chooses the label drawn in onDraw; change it through setAddShotType so that the view
     * redraws.
     */
    public ShotType shotType = ShotType.NORMAL;

    /**
     * 0 while pressed, 1 while the release ripple grows, 3 when idle; onDraw draws no ripple for
     * any value other than 0 or 1.
     */
    public int rippleState = 3;
    public final Paint ripplePaint;
    /**
     * Last touch position from any event, so the release ripple grows from where the finger
     * lifted.
     */
    public float touchX;
    public float touchY;

    /**
     * Set only in onSizeChanged; both stay 0 until the first layout, which makes every shape
     * zero-sized.
     */
    public int width;
    public int height;

    /**
     * Animated fraction, from 0 to 1, of the current release ripple.
     */
    public float rippleFraction;
    public ValueAnimator rippleAnimator = new ValueAnimator();
    /**
     * Kept here instead of being passed to View, so View's own click handling never fires it;
     * onTouchEvent calls it on touch up.
     */
    public View.OnClickListener clickListener;

    public AddShotView(Context context) {
        this(context, null);
    }

    public AddShotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddShotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        resources = getContext().getResources();

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textBounds = new Rect();

        ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Colors and styles are skipped in the layout editor
        if( !isInEditMode() ) {
            fillPaint.setColor(ContextCompat.getColor(getContext(), R.color.american_red));
            fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            strokePaint.setColor(ContextCompat.getColor(getContext(), R.color.american_red));
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(UnitUtils.dipToPx(resources, 1.0f));

            textPaint.setColor(ContextCompat.getColor(getContext(), R.color.cgWhite));
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

            ripplePaint.setColor(ContextCompat.getColor(getContext(), R.color.cgWhite));
            ripplePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // Alpha 30 out of 255 leaves the ripple as a faint white wash over the circle.
            ripplePaint.setAlpha(30);
        }
    }

    public final void setAddShotType(ShotType shotType) {
        this.shotType = shotType;

        invalidate();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(isInEditMode() || canvas == null) {
            return;
        }

        // Draw the background
        float radius = width > height ? height / 2 : width / 2;

        canvas.drawCircle((float) (width / 2), (float) (height / 2), radius, fillPaint);

        // The outline is drawn over the fill at the same radius, with its 1 dp stroke centered on
        // the circle's edge.
        canvas.drawCircle((float) (width / 2), (float) (height / 2), radius, strokePaint);

        // Draw the text
        switch(shotType) {
            case NORMAL:
                textPaint.setTextSize(UnitUtils.spToPx(resources, 40f));
                TextRenderer.drawCenteredText(canvas,
                        textPaint,
                        "+",
                        (float) (width / 2), (float) (height / 2),
                        textBounds);
                break;
            case PUTT:
                // The PUTT layout stacks a smaller plus at one third of the height above the word
                // PUTT at two thirds: for a height of 90, the plus is centered at 30 and the word
                // at 45 + 15 = 60.
                textPaint.setTextSize(UnitUtils.spToPx(resources, 27f));
                TextRenderer.drawCenteredText(canvas,
                        textPaint,
                        "+",
                        (float) (width / 2), (float) (height / 3),
                        textBounds);

                textPaint.setTextSize(UnitUtils.spToPx(resources, 14f));
                TextRenderer.drawCenteredText(canvas,
                        textPaint,
                        "PUTT",
                        (float) (width / 2), ((float) (height / 2)) + ((float) (height / 2)) / 3,
                        textBounds);
                break;
        }

        // Set up ripple effect
        switch(rippleState) {
            case 0: // Pressed
                // Pressed: a flat translucent disc over the whole button.
                canvas.drawCircle((float) (width / 2), (float) (height / 2), radius,
                        ripplePaint);
                break;
            case 1: // Released
                canvas.drawCircle((float) (width / 2), (float) (height / 2), radius,
                        ripplePaint);

                // Released: the same disc plus a circle centered on the touch point, whose radius
                // is the longer side times the fraction; at fraction 0.5 a 120 by 90 view draws
                // radius 60.
                canvas.drawCircle(touchX, touchY, (width > height ? width : height) * rippleFraction,
                        ripplePaint);

                // End animation
                if(rippleFraction >= 1.0f) {
                    // Back to idle, with one more redraw so the ripple disappears once the
                    // animation finishes.
                    rippleState = 3;
                    invalidate();
                }

                break;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A null event goes straight to default handling without touching the ripple state.
        if(event == null) {
            return super.onTouchEvent(event);
        }

        touchX = event.getX();
        touchY = event.getY();

        switch(event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                // Cancel releases the parent's intercept lock and clears the ripple without
                // calling the listener.
                getParent().requestDisallowInterceptTouchEvent(false);
                rippleState = 3;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true for moves keeps the gesture coming to this view, while touchX and
                // touchY still follow the finger.
                return true;
            case MotionEvent.ACTION_DOWN:
                // Stops the parent, such as a scrolling container, from taking over the gesture
                // while the button is held.
                getParent().requestDisallowInterceptTouchEvent(true);
                rippleState = 0;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                rippleState = 1;
                // A new animator is made for each release; the int values only give it a span, and
                // only its animated fraction is read, rising linearly over 400 ms.
                rippleAnimator = new ValueAnimator();
                rippleAnimator.setInterpolator(new LinearInterpolator());
                rippleAnimator.setIntValues(0, 1);
                rippleAnimator.setDuration(400);
                rippleAnimator.addUpdateListener(animation -> {
                    rippleFraction = rippleAnimator.getAnimatedFraction();

                    Logger4.verbose("Ripple", "fraction:" + rippleFraction);

                    invalidate();
                });
                rippleAnimator.start();

                // The listener runs right away on release, while the ripple is still animating.
                if(clickListener != null) {
                    clickListener.onClick(this);
                }
                break;
        }

        // Up and cancel end here and return false.
        return false;
    }

    public enum ShotType {
        NORMAL,
        PUTT
    }
}
