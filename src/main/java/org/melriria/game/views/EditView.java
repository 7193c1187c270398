/*
 * Draws a pill-shaped button labelled EDIT and gives touch feedback through a small state machine
 * held in state. onSizeChanged stores the size and builds the two half-disc paths for the rounded
 * ends; onDraw paints the pill, then an overlay chosen by state. A press sets state 0, which draws
 * a translucent overlay. The release sets state 1, starts a 400 ms animator whose updates feed
 * animFraction through updateFraction and redraw, and calls the stored click listener right away.
 * onDraw returns state to 3, which draws no overlay, once the ripple reaches full size.
 */
package org.melriria.game.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import org.melriria.game.R;

import androidx.core.content.ContextCompat;
import unnamed.Logger4;
import unnamed.Preconditions4;
import unnamed.TextRenderer;
import unnamed.UnitUtils;

/**
 * Rounded "EDIT" button that shows a ripple when released and forwards the click to its listener.
 */
public final class EditView extends View {

    public Resources resources;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    public final Rect textBounds = new Rect();
    public View.OnClickListener clickListener;
    /**
     * Touch state read by onDraw: 0 pressed, 1 ripple running, 3 idle; any value other than 0 or 1
     * draws no overlay.
     */
    public int state = 3;
    /**
     * Last touch position; the ripple circle is centered here.
     */
    public float touchX;
    public float touchY;
    /**
     * Larger of width and height, which is the ripple's radius when animFraction reaches 1.
     */
    public int maxDimension;
    public int viewWidth;
    public int viewHeight;
    /**
     * Grey at alpha 30 of 255, so the press overlay and ripple tint the pill instead of covering
     * it.
     */
    public final Paint alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ripple progress from 0 to 1, written by updateFraction and read by onDraw.
     */
    public float animFraction;
    public ValueAnimator animator = new ValueAnimator();
    /**
     * Half-disc outlines of the rounded ends, rebuilt in onSizeChanged and filled by drawOutline.
     */
    public final Path leftPath = new Path();
    public final Path rightPath = new Path();


    public EditView(Context context) {
        this(context, null);
    }

    public EditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources resources = getContext().getResources();
        Preconditions4.checkNotNullExpressionValue(resources, "context.resources");
        this.resources = resources;
        // In the layout editor the paints keep their defaults, and onDraw also skips drawing
        // there.
        if (!isInEditMode()) {
            fillPaint.setColor(Color.parseColor("#141414"));
            fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            strokePaint.setColor(Color.parseColor("#666666"));
            strokePaint.setStyle(Paint.Style.STROKE);
            // onDraw resets this width on every frame because it later raises it to 1.5 dp.
            strokePaint.setStrokeWidth(UnitUtils.dipToPx(this.resources, 1));

            textPaint.setColor(ContextCompat.getColor(getContext(), R.color.cgWhite));
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            textPaint.setTextSize(UnitUtils.spToPx(this.resources, 15));
            alphaPaint.setColor(Color.parseColor("#666666"));
            alphaPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            alphaPaint.setAlpha(30);

        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Kept here instead of being passed to View; onTouchEvent calls it directly on release,
        // and the standard View click path is not used.
        this.clickListener = l;
    }

    /**
     * Covers the whole pill with the translucent overlay: both end half-discs plus the rectangle
     * between their centers.
     */
    public final void drawOutline(Canvas canvas) {
        float halfHeight = viewHeight / 2;
        canvas.drawPath(leftPath, alphaPaint);
        canvas.drawPath(rightPath, alphaPaint);

        bounds.set(halfHeight, 0, viewWidth - halfHeight, viewHeight);
        canvas.drawRect(bounds, alphaPaint);
    }

    /**
     * Sets {@code oval} to the circle spanning the two points and returns the angle of one of them.
     */
    public final float computeArcAngle(float x0, float y0, float x1, float y1, RectF oval, boolean clockwise) {
        // The center is the midpoint of the two points and the radius is half their distance, so
        // the points are opposite ends of a diameter.
        float xCenter = x0 + (x1 - x0) / 2;
        float yCenter = y0 + (y1 - y0) / 2;
        float radius = (float) (Math.sqrt((double) (x1 - x0) * (x1 - x0) + (double) (y1 - y0) * (y1 - y0)) / 2);
        oval.set(new RectF(xCenter - radius, yCenter - radius,
                xCenter + radius, yCenter + radius));
        // Angles follow canvas axes, with y pointing down; with clockwise false the second point's
        // angle is returned, e.g. points (h/2, 0) and (h/2, h) give center (h/2, h/2) and
        // atan2(h/2, 0) = 90 degrees.
        return (float) Math.toDegrees(clockwise ? Math.atan2((y0 - yCenter), (x0 - xCenter)) : Math.atan2((y1 - yCenter), (x1 - xCenter)));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || canvas == null) return;
        // Integer division happens before widening: a height of 41 gives 20, not 20.5.
        float halfHeight = viewHeight / 2;

        // Reset to 1 dp because the previous frame left it at 1.5 dp.
        strokePaint.setStrokeWidth(UnitUtils.dipToPx(this.resources, 1));

        // Each end is a filled, stroked circle; the middle rectangle drawn next covers their inner
        // halves, so only the outer arcs of the stroke remain, joined by the top and bottom lines.
        canvas.drawCircle(halfHeight, halfHeight, halfHeight, fillPaint);
        canvas.drawCircle(halfHeight, halfHeight, halfHeight, strokePaint);

        canvas.drawCircle(viewWidth - halfHeight, halfHeight, halfHeight, fillPaint);
        canvas.drawCircle(viewWidth - halfHeight, halfHeight, halfHeight, strokePaint);

        bounds.set(halfHeight, 0, viewWidth - halfHeight, viewHeight);
        canvas.drawRect(bounds, fillPaint);

        strokePaint.setStrokeWidth(UnitUtils.dipToPx(resources, 1.5f));
        canvas.drawLine(halfHeight, 0, viewWidth - halfHeight, 0, strokePaint);

        canvas.drawLine(halfHeight, viewHeight, viewWidth - halfHeight, viewHeight, strokePaint);

        TextRenderer.drawCenteredText(canvas, textPaint, "EDIT",
                viewWidth / 2, halfHeight, textBounds);

        switch (state) {
            case 0: {
                drawOutline(canvas);
                break;
            }
            case 1: {
                drawOutline(canvas);
                canvas.drawCircle(touchX, touchY, maxDimension * animFraction, alphaPaint);
                // After the ripple's final frame, state returns to idle and another draw is
                // requested so the overlay disappears.
                if (animFraction >= 1) {
                    state = 3;
                    invalidate();
                }
                break;
            }

        }

    }

    /**
     * Called on every animator update: copies the fraction from the view's current animator (the
     * argument is only null-checked) and requests a redraw, so at 200 ms of 400 the fraction is
     * 0.5 and a 200 px wide view draws a 100 px ripple.
     */
    public static final void updateFraction(EditView view, ValueAnimator it) {
        Preconditions4.checkNotNullParameter(view, "this$0");
        Preconditions4.checkNotNullParameter(it, "it");
        view.animFraction = view.animator.getAnimatedFraction();
        Logger4.log("Ripple", "fraction:" + view.animFraction, null, 4, null);
        view.invalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Because the ripple grows to the longer side, it covers the view at full size.
        maxDimension = (w > h) ? w : h;
        float halfHeight = h / 2;

        leftPath.reset();
        rightPath.reset();
        RectF oval = new RectF();

        // computeArcAngle below sets oval to this same square again, since the left points span
        // the circle's vertical diameter.
        oval.set(0, 0, viewHeight, viewHeight);

        float startAngle = computeArcAngle(halfHeight, 0, halfHeight, viewHeight, oval, false);
        // Sweeping 180 degrees from 90 passes through 180 and ends at 270, tracing the left half:
        // bottom, left, top.
        leftPath.addArc(oval, startAngle, 180);

        oval = new RectF();
        oval.set(viewWidth - viewHeight, 0, viewWidth, viewHeight);

        // With clockwise true the first point's angle is returned, atan2(-h/2, 0) = -90 degrees
        // (top); the scratch RectF leaves oval as set above.
        startAngle = computeArcAngle(viewWidth - halfHeight, 0, viewWidth - halfHeight, viewHeight, new RectF(), true);
        // From -90 a 180-degree sweep passes 0 and ends at 90, tracing the right half: top, right,
        // bottom.
        rightPath.addArc(oval, startAngle, 180);

    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent == null) return super.onTouchEvent(motionEvent);
        touchX = motionEvent.getX();
        touchY = motionEvent.getY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops the parent from taking over the gesture, for example to scroll, until
                // release or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                state = 0;
                invalidate();
                // Consuming ACTION_DOWN is what makes the later MOVE, UP and CANCEL events arrive
                // here.
                return true;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                state = 1;
                // A fresh animator is created on each release; its updates, not touch events,
                // drive the ripple redraws.
                animator = new ValueAnimator();
                animator.setInterpolator(new LinearInterpolator());
                // With a linear interpolator over 400 ms, the animated fraction rises from 0 to 1
                // in step with elapsed time.
                animator.setIntValues(0, 1);
                animator.setDuration(400);
                animator.addUpdateListener((it)->{updateFraction(this,it);});
                animator.start();
                // The listener fires on release, before the ripple has finished.
                if (clickListener != null)
                    clickListener.onClick(this);
                break;
            case MotionEvent.ACTION_MOVE:
                return true;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                // Cancel skips the ripple and returns straight to idle.
                state = 3;
                invalidate();
                break;
        }

        // UP and CANCEL fall through to here and return false.
        return false;
    }
}
