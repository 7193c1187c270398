/*
 * Draws PieSlice values as a ring that starts at the top and runs clockwise, with a readout in the
 * centre. startValueAnimation moves each slice from its snapshotted old value to its goal value.
 * startSelectionAnimation drives animationFraction so the selected slice grows while the
 * previously selected one shrinks back. onDraw rebuilds every slice's path and region on each
 * pass, and onTouchEvent hit-tests taps against those same paths, so touches are ignored until
 * drawComplete shows that a full draw has finished. The centre shows either the value-weighted
 * average slice key for scoreType or the selected slice's count with its formatLabel text.
 */
package org.melriria.game.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Locale;

import org.melriria.game.data.model.PieSlice;

import unnamed.StyleableAttributes;

/**
 * A ring-shaped pie graph which animates value changes between sets of data.
 * Tapping a slice selects it and shows its count and label in the center;
 * otherwise the center shows the average for the current score type.
 */
public class PieGraph extends View {
    /**
     * Hole radius as a share out of 255 of the radius onDraw computes before its second inset.
     */
    public int innerCircleRatio;
    /**
     * Shrinks the radius in pixels and also trims that many degrees from the start of each slice,
     * leaving gaps between slices.
     */
    public int padding;
    public ArrayList<PieSlice> slices = new ArrayList<>();
    /**
     * Index into slices, or -1 when none is selected; previousSelectedSlice is the one animating
     * back.
     */
    public int selectedSlice = -1;
    public int previousSelectedSlice = -1;
    /**
     * False while onDraw runs and true after it, so taps before the first full draw find no paths
     * to test.
     */
    public boolean drawComplete = false;
    public ValueAnimator animator;
    public Paint slicePaint = new Paint();
    public RectF bounds = new RectF();
    public Path path = new Path();
    /**
     * 0 shows putts, 1 score per hole, and 2 to 4 the average on par 3 to par 5 holes.
     */
    public int scoreType = 1;
    /**
     * Progress of the selection animation: 0 before any runs, then 0.01 up to 1.
     */
    public float animationFraction = 0f;
    public Animator.AnimatorListener animationListener;
    /**
     * Milliseconds for value animations; selection animations always take 200.
     */
    public int duration = 800;
    public Interpolator interpolator;
    public int innerInset = 0;
    public int labelOffset = 0;
    /**
     * Extra outer radius of a fully selected slice; selectedThicknessOffset likewise widens its
     * hole, which thins that part of the ring.
     */
    public int selectedRadiusOffset = 0;
    public int selectedThicknessOffset = 0;

    public Paint valuePaint = new Paint() {{
        setColor(Color.parseColor("#E7E7E7"));
        setAntiAlias(true);
        setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        setTextAlign(Paint.Align.CENTER);
    }};

    public Paint labelPaint = new Paint() {{
        setColor(Color.parseColor("#F3F3F3"));
        setAntiAlias(true);
        setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        setTextAlign(Paint.Align.CENTER);
    }};

    public Paint shadowPaint = new Paint(){{
        setColor(Color.BLACK);
    }};

    public PieGraph(Context context) {
        this(context, null);
    }

    public PieGraph(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                StyleableAttributes.PieGraph,
                0, 0
        );
        // Indices 0 and 1 follow the order of StyleableAttributes.PieGraph, and both fall back to
        // 0.
        innerCircleRatio = a.getInt(0, 0);
        padding = a.getDimensionPixelSize(1, 0);
        a.recycle();
        float smallFontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9.0F, getResources().getDisplayMetrics());
        int labelFontSize = Math.round(smallFontSize);
        float largeFontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 21.0F, getResources().getDisplayMetrics());
        int valueFontSize = Math.round(largeFontSize);
        float inset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, getResources().getDisplayMetrics());
        int shadowRadius = Math.round(inset);
        labelPaint.setTextSize(labelFontSize);
        valuePaint.setTextSize(valueFontSize);
        // Black shadow blurred by 20 dp, applied to the backing ring that onDraw fills with this
        // paint.
        shadowPaint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);

        // Subtracted twice in onDraw: once from the outer radius and again before the ring itself
        // is drawn.
        innerInset = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        labelOffset = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        selectedRadiusOffset = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()));
        selectedThicknessOffset = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
    }

    public void addSlice(PieSlice slice) {
        slices.add(slice);
        postInvalidate();
    }

    public ArrayList<PieSlice> getSlices() {
        return slices;
    }

    public void setAnimationListener(Animator.AnimatorListener listener) {
        this.animationListener = listener;
    }

    public int getDuration() {
        return duration;
    }

    public Interpolator getInterpolator() {
        return interpolator;
    }

    public void setCatSelected(int scoreType) {
        this.scoreType = scoreType;
    }

    public void setDuration(int animationDuration) {
        this.duration = animationDuration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    private void applyFraction(ValueAnimator animation) {
        // Never below 0.01, so the first frame already shows slight growth.
        animationFraction = Math.max(animation.getAnimatedFraction(), 0.01f);
        postInvalidate();
    }

    private void applyInterpolatedValues(ValueAnimator animation) {
        float val = Math.max(animation.getAnimatedFraction(), 0.01f);
        for (PieSlice slice : slices) {
            float delta = slice.getGoalValue() - slice.getOldValue();
            // For example, old 10 and goal 20 at fraction 0.5 give 15.
            float currentVal = slice.getOldValue() + (delta * val);
            slice.setValue(currentVal);
        }
        postInvalidate();
    }

    public final void startSelectionAnimation() {
        // end() jumps the running animator to its final frame, so an unfinished value animation
        // lands on its goal values before they are snapshotted.
        if (animator != null) {
            // The listener is added to every new animator, so ending the previous one also
            // fires its callbacks.
            animator.end();
        }
        // preserve old values so we don't move from an already animating value
        for (PieSlice slice : slices) {
            slice.setOldValue(slice.getValue());
        }
        // Only the animated fraction is read, so the int range 0 to 1 still yields smooth progress
        // from 0 to 1.
        animator = ValueAnimator.ofInt(0, 1);
        animator.setDuration(200);
        if (interpolator == null)
            interpolator = new LinearInterpolator();
        animator.setInterpolator(interpolator);
        if (animationListener != null)
            animator.addListener(animationListener);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                applyFraction(animation);
            }
        });
        animator.start();
    }

    public void startValueAnimation() {
        // A value change clears any selection, so no slice stays enlarged.
        selectedSlice = -1;
        previousSelectedSlice = -1;
        if (animator != null) {
            // cancel leaves slices at their mid-animation values, and the snapshot below turns
            // those into the new starting point.
            animator.cancel();
        }
        // preserve old values so we don't move from an already animating value
        for (PieSlice slice : slices) {
            slice.setOldValue(slice.getValue());
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(getDuration());
        // The default is stored, so later animations reuse the same linear interpolator.
        if (interpolator == null) {
            interpolator = new LinearInterpolator();
        }
        animator.setInterpolator(interpolator);
        if (animationListener != null) {
            animator.addListener(animationListener);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                applyInterpolatedValues(animation);
            }
        });
        animator.start();
    }

    public final void addSliceArc(Path path, RectF boundingRect, float sweep,
                             float offset, float extent) {
        // When one slice covers the whole ring, its outer and inner arcs are added as separate
        // contours; otherwise arcTo joins the end of the outer arc to the inner arc with a
        // straight edge, closing a ring segment.
        if (sweep == 360) {
            path.addArc(boundingRect, offset, extent);
        } else {
            path.arcTo(boundingRect, offset, extent);
        }
    }

    public void setInnerCircleRatio(int v) {
        innerCircleRatio = v;
        postInvalidate();
    }

    public void setPadding(int v) {
        padding = v;
        postInvalidate();
    }

    public void setSeleted(int idx) {
        previousSelectedSlice = selectedSlice;
        // Selecting the already selected index deselects it: with 2 selected, setSeleted(2) makes
        // previousSelectedSlice 2 and selectedSlice -1, so slice 2 shrinks back.
        selectedSlice = (selectedSlice == idx) ? -1 : idx;
        startSelectionAnimation();
    }

    public void setSlices(ArrayList<PieSlice> newSlices) {
        selectedSlice = -1;
        previousSelectedSlice = -1;
        // Stores the given list itself and starts no animation, so values are drawn as they stand.
        this.slices = newSlices;
        postInvalidate();
    }

    public final String formatLabel(int sliceNum, int numberAtLabel) {
        String label;
        // For putts the key is the putt count: 1 gives "1 PUTT" and 2 gives "2 PUTTS".
        if (scoreType == 0) {
            label = sliceNum + " PUTT";
            if (sliceNum != 1)
                label += "S";
            return label;
        } else {
            // Otherwise the key is strokes relative to par and numberAtLabel picks singular or
            // plural; 99 marks rounds, and any other key, such as 3, becomes "+3".
            switch (sliceNum) {
                case -4:
                    label = numberAtLabel == 1 ? "CONDOR" : "CONDORS";
                    break;
                case -3:
                    label = "ALBATROSS";
                    break;
                case -2:
                    label = numberAtLabel == 1 ? "EAGLE" : "EAGLES";
                    break;
                case -1:
                    label = numberAtLabel == 1 ? "BIRDIE" : "BIRDIES";
                    break;
                case 0:
                    label = numberAtLabel == 1 ? "PAR" : "PARS";
                    break;
                case 1:
                    label = numberAtLabel == 1 ? "BOGEY" : "BOGEYS";
                    break;
                case 2:
                    label = numberAtLabel == 1 ? "DBL BOGEY" : "DBL BOGEYS";
                    break;
                case 99:
                    label = "ROUNDS";
                    break;
                default:
                    label = ("+" + sliceNum);
                    break;
            }
        }
        return label;
    }

    @Override
    public void onDraw(Canvas canvas) {
        int mPadding = padding;
        float a = 270;
        int w = getWidth() / 2;
        int h = getHeight() / 2;
        float r = (w < h) ? w : h;
        // For example, a 400 by 300 view centres at 200,150 and starts from radius 150; padding 10
        // and inset 20 leave 120, and a ratio of 128 gives a hole radius of about 60.
        r -= mPadding + innerInset;
        // Taken before the second inset below, so the hole does not shrink with the ring.
        float br = r * innerCircleRatio / 255f;
        float gross = 0;
        float grossScore = 0;
        // gross is the total value and grossScore the value-weighted key sum; their quotient is
        // the average key drawn in the centre.
        for (PieSlice slice : slices) {
            gross += slice.getValue();
            grossScore += slice.getValue() * slice.getKey();
        }
        drawComplete = false;
        canvas.drawColor(Color.TRANSPARENT);

        slicePaint.reset();
        slicePaint.setAntiAlias(true);
        path.reset();
        slicePaint.setColor(Color.TRANSPARENT);
        bounds.set(w - r + 1, h - r + 1, w + r - 1, r + h - 1);
        path.addArc(bounds, 270, 360);
        canvas.drawPath(path, slicePaint);
        path.reset();

        int sliceIndex = 0;
        r -= innerInset;
        // The shadow ring's hole matches a fully selected slice's inner radius plus 2 pixels.
        float innerRadius = br + selectedThicknessOffset + 2;
        // shadowed ring behind the slices
        bounds.set(w - r, h - r, w + r, r + h);
        // 270 degrees is the top of the circle, since angles run clockwise from the right.
        path.addArc(bounds, a, 360);
        bounds.set(w - innerRadius, h - innerRadius, w + innerRadius, innerRadius + h);
        // The inner circle runs the opposite way, so under the default winding fill it stays a
        // hole instead of being filled.
        path.addArc(bounds, a + 360, -360);
        canvas.drawPath(path, shadowPaint);

        for (PieSlice slice : slices) {
            Path slicePath = slice.getPath();
            slicePath.reset();
            
            float r2, ir2;
            // The selected slice grows with animationFraction, and the previously selected one
            // reverses the same offsets with 1 - fraction, so both move in a single animation.
            if(selectedSlice == sliceIndex){
                r2 = r + selectedRadiusOffset * animationFraction;
                ir2 = br + selectedThicknessOffset * animationFraction;
            } else if (previousSelectedSlice == sliceIndex){
                r2 = r + selectedRadiusOffset * (1 - animationFraction);
                ir2 = br + selectedThicknessOffset * (1 - animationFraction);
            } else{
                r2 = r;
                ir2 = br;
            }

            // This slice's share of 360 degrees; the start angle advances by it below.
            float sweep = (slice.getValue() / gross) * 360;
            bounds.set(w - r2, h - r2, w + r2, r2 + h);
            // The outer arc runs clockwise from the gap and the inner arc runs back the other way,
            // closing into one ring segment.
            addSliceArc(slicePath, bounds, sweep, mPadding + a, sweep - mPadding);
            bounds.set(w - ir2, h - ir2, w + ir2, h + ir2);
            addSliceArc(slicePath, bounds, sweep, mPadding + (a + (sweep - mPadding)), -(sweep - mPadding));
            slicePath.close();

            Region region = slice.getRegion();
            // Bounding square of the slice's outer circle, used in onTouchEvent as the clip when
            // turning the path into a region.
            region.set((int) (w - r2), (int) (h - r2), (int) (w + r2), (int) (h + r2));

            slicePaint.setColor(slice.getColor());
            canvas.drawPath(slicePath, slicePaint);

            a += sweep;
            sliceIndex++;
        }
        String label;
        int numberAtLabel;
        if (selectedSlice == -1) {
            float avg = grossScore / gross;
            String fmt = "";
            switch (scoreType) {
                case 0:
                    label = "PUTTS/HOLE";
                    // "---" replaces the average when the only slice has key 99 or, below, when
                    // the total is zero.
                    fmt = (avg == 99 && slices.size() == 1) ? "---" : String.format(Locale.getDefault(), "%.1f", avg);
                    break;
                case 1:
                    label = "AVG PER HOLE";
                    // A positive average gets a plus sign: two pars and two bogeys give 0.5, shown
                    // as "+0.5".
                    fmt = (avg == 99 && slices.size() == 1) ? "---" : String.format(Locale.getDefault(), ((avg > 0) ? "+" : "") + "%.1f", avg);
                    break;
                case 2:
                case 3:
                case 4:
                    // scoreType 2, 3 and 4 label par 3, 4 and 5.
                    label = "AVG PAR " + (scoreType + 1);
                    fmt = (avg == 99 && slices.size() == 1) ? "---" : String.format(Locale.getDefault(), ((avg > 0) ? "+" : "") + "%.1f", avg);
                    break;
                default:
                    label = null;
                    fmt = null;
                    break;
            }
            if (gross == 0 && fmt != null)
                fmt = "---";
            canvas.drawText(fmt, w, h, valuePaint);
        } else {
            // The count is the slice value truncated, and it may be a mid-animation value.
            numberAtLabel = (int) slices.get(selectedSlice).getValue();

            String fmt = String.format(Locale.getDefault(), "%d", numberAtLabel);
            canvas.drawText(fmt, w, h, valuePaint);
            label = formatLabel(slices.get(selectedSlice).getKey(), numberAtLabel);
        }
        // The label sits labelOffset pixels below the value, and both are centred horizontally on
        // w.
        canvas.drawText(label, w, h + labelOffset, labelPaint);
        drawComplete = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Paths and regions from the last complete draw are the only hit areas.
        if (drawComplete) {
            Point point = new Point();
            point.x = (int) event.getX();
            point.y = (int) event.getY();
            boolean slicedSelected = false;
            int sliceIndex = -1;
            Region r = new Region();
            if (MotionEvent.ACTION_UP == event.getAction()) {
                for (PieSlice slice : slices) {
                    ++sliceIndex;
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Path path = slice.getPath();
                        Region region = slice.getRegion();
                        // Region of the slice path, clipped to its bounding square.
                        r.setPath(path, region);
                        // If several slices hold the point, the last one wins.
                        if (r.contains(point.x, point.y)) {
                            slicedSelected = true;
                            previousSelectedSlice = selectedSlice;
                            selectedSlice = (selectedSlice == sliceIndex) ? -1 : sliceIndex;
                        }
                    }
                }
            }
            if (MotionEvent.ACTION_UP == event.getAction()) {
                // A release outside every slice clears the selection.
                if (!slicedSelected) {
                    previousSelectedSlice = selectedSlice;
                    selectedSlice = -1;
                }
                // Runs on every release after a draw, even when the selection is unchanged.
                startSelectionAnimation();
            }
        }
        // Consuming every event, including the down event, keeps the view receiving the up event
        // it acts on.
        return true;
    }
}
