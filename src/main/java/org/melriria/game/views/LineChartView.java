/*
 * Draws a float series as a smoothed line over a labelled grid and, while the view is pressed,
 * marks the data point under the finger with a halo and a value bubble. onDraw derives a padded
 * top and bottom from the data with computeMax and computeMin, then takes one of two pairs: when
 * the bottom is above zero, drawPositiveGrid with drawScaledCurve, which rescales through
 * drawNormalizedCurve; otherwise drawNegativeGrid with drawBaseCurve, which shifts values up by
 * the bottom's magnitude through drawCurve. Every drawing step restyles the one shared paint, and
 * the symbol string picks both the padding rule and the label format. Touch handlers only record
 * the press and request a redraw; the curve methods read that state on the next draw.
 */
package org.melriria.game.views;

import static unnamed.UnitUtils.dpToPx;
import static unnamed.UnitUtils.spToPxScaled;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

import org.melriria.game.R;

import unnamed.AppUtils;
import androidx.core.content.ContextCompat;

/**
 * Line chart widget.
 */
public class LineChartView extends View {
    public static final String TAG = AppUtils.getClassName(LineChartView.class);
    /**
     * One Paint reused by every drawing method; each step sets style, colour, alpha, width and
     * anti-aliasing itself, but text alignment is set only by the grid methods, so whatever they
     * leave applies to the curve's bubble text.
     */
    public Paint paint;
    /**
     * Values plotted one per index, left to right; setChartData stores a copy. Drawing reads
     * data[0] unguarded, so once non-null it must hold at least one value.
     */
    public float[] data;
    /**
     * Step mantissas for niceIntStep, which scales them by powers of ten when none fits.
     */
    public static final int[] INT_STEPS = {1, 2, 5, 10, 25, 50, 100};
    /**
     * Step mantissas for niceFloatStep, starting at a tenth so small ranges can still get three or
     * more intervals.
     */
    public static final float[] FLOAT_STEPS = {.1f, .2f, .5f, 1f, 2f, 5f, 10f, 25f, 50f, 100f};

    /**
     * Position of the last ACTION_DOWN in view pixels; touchX picks the point that gets the
     * bubble, touchY places the bubble above the finger.
     */
    public float touchX, touchY;
    /**
     * True from ACTION_DOWN until up, cancel or outside; only then do the curve methods look for a
     * touched point.
     */
    public boolean touching = false;
    /**
     * Chooses the label format in bubble and grid ("+", "%", "P", "Y", "M", "A" or empty) and, for
     * "+" and "%", the rounding in computeMax and computeMin. It must not be null, since those
     * methods switch on it and call equals on it.
     */
    public String symbol = "";
    /**
     * Raw data maximum, written by computeMax before padding. The grid methods draw a level only
     * if it is at or below this value or is the first level above it: with step 10 and maxValue
     * 37, levels up to 30 pass the first test, 40 passes the second, 50 is skipped.
     */
    public float maxValue;

    /**
     * Inflation constructor; only the paint is set up here, so the view draws nothing until
     * setChartData supplies values.
     */
    public LineChartView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
    }

    /**
     * Draws the series for the zero-or-negative-bottom case and returns the path. drawBaseCurve
     * passes a bottom of zero or below; its magnitude is added to every value so the bottom maps
     * to ratio 0, and normal_max_value is the whole span. Example: bottom -20, top 60, span 80: a
     * value of 20 becomes 40, which valueToY puts at half height.
     */
    public final Path drawCurve(final float normal_max_value, float normal_min_value, final Canvas canvas) {
        normal_min_value = Math.abs(normal_min_value);
        final Path path = new Path();
        float this_data=0,touchedX=-1,touchedY=-1;
        path.moveTo(indexToX(0), valueToY(data[0] + normal_min_value, normal_max_value));
        int i = 0;
        // Each pass draws one cubic segment from point i to i+1, so n values yield n-1 segments
        // and a single value draws nothing beyond the start point.
        while (i < data.length - 1) {
            final float ax = indexToX(i), ay = valueToY(data[i] + normal_min_value, normal_max_value);
            final float bx = indexToX(i + 1), by = valueToY(data[clampIndex(i + 1)] + normal_min_value, normal_max_value);
            // Central-difference tangents: at a it is b minus the point before a, at b it is the
            // point after b minus a, with clampIndex reusing the end points at either edge.
            final float ax_ = bx - indexToX(clampIndex(i - 1)), ay_ = by - valueToY(data[clampIndex(i - 1)] + normal_min_value, normal_max_value);
            final float bx_ = indexToX(clampIndex(i + 2)) - ax, by_ = valueToY(data[clampIndex(i + 2)] + normal_min_value, normal_max_value) - ay;
            // Control points sit only 3% of a tangent away, so segments bend slightly near the
            // points and stay close to straight lines. Example at i = 0 with a = (100, 200), b =
            // (200, 100) and next point (300, 150): the first control point is (103, 197) and the
            // second (194, 101.5).
            final float ax0 = ax + ax_ * (float) 0.03, ay0 = ay + ay_ * (float) 0.03;
            final float bx0 = bx - bx_ * (float) 0.03, by0 = by - by_ * (float) 0.03;
            path.cubicTo(ax0, ay0, bx0, by0, bx, by);
            if (touching) {
                // A touch from 2dp left of point a up to b selects a; later segments overwrite
                // earlier ones, so a touch in the last 2dp before a point selects that point
                // rather than its left neighbour. A touch left of the first point's window selects
                // nothing.
                if (touchX >= ax - dpToPx(getContext(), 2) && touchX <= bx) {
                    this_data = data[i];
                    touchedX = ax;
                    touchedY = ay;
                } else
                if (touchX >= ax)
                    if (i == data.length - 2) {
                        // A touch right of the last point selects the last value; it is marked at
                        // the last segment's second control point, which lies next to that point
                        // rather than on it.
                        this_data = data[i + 1];
                        touchedX = bx0;
                        touchedY = by0;
                    }
            }

            i++;
        }
        new StringBuilder().append("This data:").append(this_data);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(getContext(), 4));
        paint.setColor(ContextCompat.getColor(getContext(), R.color.chrome_yellow));
        paint.setAntiAlias(true);

        paint.setColor(ContextCompat.getColor(getContext(), R.color.chrome_yellow));
        canvas.drawPath(path, paint);

        paint.setShadowLayer(0, 0, 0, 0);
        paint.setShadowLayer(0, 0, 0, 0);

        paint.setStyle(Paint.Style.FILL);

        // setColor resets alpha to the colour's own, so the translucency has to be set after it;
        // 100 of 255 gives a faint halo.
        paint.setColor(Color.WHITE);
        paint.setAlpha(100);
        // touchedX still at -1 means no point was selected, so neither halo nor bubble is drawn.
        if(touching && touchedX !=-1) {
            canvas.drawCircle(touchedX, touchedY, dpToPx(getContext(), 25), paint);
            paint.setAlpha(1000);
            canvas.drawCircle(touchedX, touchY - dpToPx(getContext(), 75), dpToPx(getContext(), 20), paint);
            paint.setColor(ContextCompat.getColor(getContext(), R.color.american_red));
            // The bubble above was drawn before this shift, so its centre is 75dp above the touch
            // and the text baseline 70dp above. The shift goes into a local copy, so the field
            // keeps the press point.
            final float touchY = this.touchY - dpToPx(getContext(), 70);
            // Label sizes in scaled pixels: 16sp for "+", 12sp for unrecognised symbols, 14sp for
            // the rest.
            final float SMALL = spToPxScaled(getContext(), 12);
            final float NORMAL = spToPxScaled(getContext(), 14);
            final float BIG = spToPxScaled(getContext(), 16);
            // Text is drawn at touchedX with the alignment the grid left, CENTER from its index
            // labels. "+" truncates toward zero and adds a plus for non-negative values (3.7 gives
            // "+3", -2.9 gives "-2"); "%", "Y" and "M" round (49.5 gives "50%"); "P" divides by
            // ten to one decimal (73 gives "7.3"); empty gives one decimal; "A" and unknown
            // symbols print the float as Java formats it.
            switch (symbol) {
                case "+":
                    paint.setTextSize(BIG);
                    canvas.drawText(this_data >= 0 ? "+" + (int) this_data : "" + (int) this_data, touchedX, touchY, paint);
                    break;
                case "%":
                    paint.setTextSize(NORMAL);
                    canvas.drawText(Math.round(this_data) + "%", touchedX, touchY, paint);
                    break;
                case "P":
                    paint.setTextSize(NORMAL);
                    canvas.drawText(String.format(Locale.US, "%.1f", this_data / 10), touchedX, touchY, paint);
                    break;
                case "Y":
                    paint.setTextSize(NORMAL);
                    canvas.drawText(Math.round(this_data) + "Y", touchedX, touchY, paint);
                    break;
                case "M":
                    paint.setTextSize(NORMAL);
                    canvas.drawText(Math.round(this_data) + "M", touchedX, touchY, paint);
                    break;
                case "A":
                    paint.setTextSize(NORMAL);
                    canvas.drawText("" + this_data, touchedX, touchY, paint);
                    break;
                case "":
                    paint.setTextSize(NORMAL);
                    canvas.drawText("" + String.format(Locale.US, "%.1f", this_data), touchedX, touchY, paint);
                    break;
                default:
                    paint.setTextSize(SMALL);
                    canvas.drawText("" + this_data, touchedX, touchY, paint);
                    break;
            }
        }
        return path;
    }



    /**
     * Draws the series for the positive-bottom case. Values and the top are turned into counts of
     * a step from niceFloatStep, but the step cancels in valueToY, so a value's height is (value −
     * bottom) / (top − bottom). Example: bottom 20, top 60: span 80 gives step 10, the top becomes
     * 4 steps, and 40 maps to 2 of 4, half height.
     */
    public final Path drawNormalizedCurve(final float normal_max_value, float normal_min_value, final Canvas canvas) {
        final float size = Math.abs(normal_max_value) + Math.abs(normal_min_value);
        final float currentStep = niceFloatStep(size);
        final Path path = new Path();
        float this_data=0,touchedX=-1,touchedY=-1;
        float value = 0;
        if (normal_min_value < 0) {
            value = Math.abs(Math.abs(normal_max_value) + Math.abs(normal_min_value) / currentStep);
            normal_min_value = Math.abs(normal_min_value);
        } else {
            // onDraw reaches this method only with a bottom above zero, so from there this is the
            // branch taken.
            value = Math.abs((normal_max_value - normal_min_value) / currentStep);
        }
        path.moveTo(indexToX(0), valueToY((Math.abs(data[0]) - normal_min_value) / currentStep, value));
        int i = 0;
        while (i < data.length - 1) {
            final float ax = indexToX(i), ay = valueToY((Math.abs(data[i]) - normal_min_value) / currentStep, value);
            final float bx = indexToX(i + 1), by = valueToY((Math.abs(data[clampIndex(i + 1)]) - normal_min_value) / currentStep, value);
            final float ax_ = bx - indexToX(clampIndex(i - 1)), ay_ = by - valueToY((Math.abs(data[clampIndex(i - 1)]) - normal_min_value) / currentStep, value);
            final float bx_ = indexToX(clampIndex(i + 2)) - ax, by_ = valueToY((data[clampIndex(i + 2)] - normal_min_value) / currentStep, value) - ay;
            final float ax0 = ax + ax_ * (float) 0.03, ay0 = ay + ay_ * (float) 0.03;
            final float bx0 = bx - bx_ * (float) 0.03, by0 = by - by_ * (float) 0.03;
            path.cubicTo(ax0, ay0, bx0, by0, bx, by);
            // Same selection rule as drawCurve: the point at the left of the touched segment, the
            // next point within 2dp before it, and the last value for touches past the end.
            if (touching) {
                if (touchX >= ax - dpToPx(getContext(), 2) && touchX <= bx) {
                    this_data = data[i];
                    touchedX = ax;
                    touchedY = ay;
                } else
                if (touchX >= ax)
                    if (i == data.length - 2) {
                        this_data = data[i + 1];
                        touchedX = bx0;
                        touchedY = by0;
                    }
            }

            i++;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(getContext(), 4));
        paint.setColor(ContextCompat.getColor(getContext(), R.color.chrome_yellow));
        paint.setAntiAlias(true);

        paint.setColor(ContextCompat.getColor(getContext(), R.color.chrome_yellow));
        canvas.drawPath(path, paint);

        paint.setShadowLayer(0, 0, 0, 0);
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(Color.WHITE);
        paint.setAlpha(100);
        if(touching && touchedX !=-1) {
            canvas.drawCircle(touchedX, touchedY, dpToPx(getContext(), 25), paint);
            paint.setAlpha(1000);
            canvas.drawCircle(touchedX, touchY - dpToPx(getContext(), 75), dpToPx(getContext(), 20), paint);
            // Here the bubble text uses the line colour rather than the red used by drawCurve.
            paint.setColor(ContextCompat.getColor(getContext(), R.color.chrome_yellow));
            final float touchY = this.touchY - dpToPx(getContext(), 70);
            final float SMALL = spToPxScaled(getContext(), 12);
            final float NORMAL = spToPxScaled(getContext(), 14);
            final float BIG = spToPxScaled(getContext(), 16);
            switch (symbol) {
                case "+":
                    paint.setTextSize(BIG);
                    canvas.drawText(this_data >= 0 ? "+" + (int) this_data : "" + (int) this_data, touchedX, touchY, paint);
                    break;
                case "%":
                    paint.setTextSize(NORMAL);
                    canvas.drawText(Math.round(this_data) + "%", touchedX, touchY, paint);
                    break;
                case "P":
                    paint.setTextSize(NORMAL);
                    canvas.drawText(String.format(Locale.US, "%.1f", this_data / 10), touchedX, touchY, paint);
                    break;
                case "Y":
                    paint.setTextSize(NORMAL);
                    canvas.drawText(Math.round(this_data) + "Y", touchedX, touchY, paint);
                    break;
                case "M":
                    paint.setTextSize(NORMAL);
                    canvas.drawText(Math.round(this_data) + "M", touchedX, touchY, paint);
                    break;
                case "A":
                    paint.setTextSize(NORMAL);
                    canvas.drawText("" + this_data, touchedX, touchY, paint);
                    break;
                case "":
                    paint.setTextSize(NORMAL);
                    canvas.drawText("" + String.format(Locale.US, "%.1f", this_data), touchedX, touchY, paint);
                    break;
                default:
                    paint.setTextSize(SMALL);
                    canvas.drawText("" + this_data, touchedX, touchY, paint);
                    break;
            }
        }
        return path;
    }

    /**
     * Draws horizontal levels and the index axis for a bottom of zero or below. The level span is
     * size plus the bottom's magnitude, matching drawCurve's shift so grid lines meet the curve at
     * equal values. Example: bottom -20, size 60: span 80 gives step 10 and levels -20 to 60, with
     * -20 at the chart bottom.
     */
    public final void drawNegativeGrid(final Canvas canvas, final float size, float min) {
        int currentStep;
        if (min >= 0.0f) {
            // A bottom of zero or above is treated as zero, so the span is size alone; niceIntStep
            // needs its argument above 2 to return.
            currentStep = niceIntStep(Math.abs(size));
            min = 0.0f;
        } else {
            currentStep = niceIntStep(Math.abs(size) + Math.abs(min));
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(spToPxScaled(getContext(), 9));
        paint.setStrokeWidth(dpToPx(getContext(), 1));
        final int lY = getHeight() - getPaddingTop() - getPaddingBottom();
        paint.setAntiAlias(false);
        paint.setAlpha(100);
        // The axis line sits 35dp above lY, the view height less vertical padding; index labels
        // sit at 45dp and the value band ends 70dp above lY (see valueToY).
        canvas.drawLine(0, lY - dpToPx(getContext(), 35), getWidth(), lY - dpToPx(getContext(), 35), paint);
        int intMin = (int) min;
        // yy keeps the y of the last level drawn, which becomes the upper end of the vertical
        // index lines; it stays 0, the view top, if no level passes the maxValue test.
        float yy=0;
        int iterator=0;
        while (intMin <= size) {
            // iterator counts up from zero in step with intMin, so level intMin is placed at
            // (intMin − bottom) / span of the band height.
            final int minY = (int) valueToY(iterator, Math.abs(size) + Math.abs(min));
            iterator+=currentStep;
            paint.setAntiAlias(false);
            paint.setAlpha(100);
            if(intMin<=maxValue || (maxValue > intMin-currentStep && maxValue < intMin)) {
                // A 10dp tick at the left edge, then the full-width line from 35dp, leaving a gap
                // for the label drawn right-aligned 15dp from the left padding and 3dp below the
                // line.
                canvas.drawLine(0,
                        yy = minY,
                        dpToPx(getContext(), 10), yy, paint);
                canvas.drawLine(dpToPx(getContext(), 35),
                        yy,
                        getWidth(), yy,
                        paint);
                paint.setAntiAlias(true);
                paint.setAlpha(200);
                // No default case: unrecognised symbols get lines but no level labels. "+" labels
                // non-negative levels with a leading plus.
                switch (symbol) {
                    case "%":
                        canvas.drawText(String.valueOf(intMin) + "%", getPaddingLeft() + dpToPx(getContext(), 15), minY + dpToPx(getContext(), 3), paint);
                        break;
                    case "P":
                        canvas.drawText(String.format(Locale.US, "%.1f", (float) intMin / 10), getPaddingLeft() + dpToPx(getContext(), 15), minY + dpToPx(getContext(), 3), paint);
                        break;
                    case "":
                        canvas.drawText(String.valueOf(intMin), getPaddingLeft() + dpToPx(getContext(), 15), minY + dpToPx(getContext(), 3), paint);
                        break;
                    case "+":
                        canvas.drawText(String.format(Locale.US, intMin >= 0 ? "+%d" : "%d", intMin), getPaddingLeft() + dpToPx(getContext(), 15), minY + dpToPx(getContext(), 3), paint);
                        break;
                    case "Y":
                        canvas.drawText(String.valueOf(intMin), getPaddingLeft() + dpToPx(getContext(), 15), minY + dpToPx(getContext(), 3), paint);
                        break;
                    case "M":
                        canvas.drawText(String.valueOf(intMin), getPaddingLeft() + dpToPx(getContext(), 15), minY + dpToPx(getContext(), 3), paint);
                        break;
                    case "A":
                        canvas.drawText(String.valueOf(intMin), getPaddingLeft() + dpToPx(getContext(), 15), minY + dpToPx(getContext(), 3), paint);
                        break;
                }
            }
            intMin += currentStep;
        }


        // Picks the first index step from 1, 2, 5, 10 that keeps (length + 1) / step, in integer
        // division, at or below 10, else 10. Example: 30 values give 31, 15, then 31 / 5 = 6, so
        // step 5 and labels 0, 5, …, 30.
        final int[] steps = {1, 2, 5, 10};
        int xStep = 10;
        for (int i = 0; i < 4; i++) {
            if ((data.length + 1)/ steps[i] <= 10) {
                xStep = steps[i];
                break;
            }
        }
        // Indices run up to length + 1 through indexToX, where index length falls on the right
        // content edge. Each mark is a faint black line (alpha 12) from 50dp above lY up to 10dp
        // above yy, the index as text at 45dp, and a 5dp tick rising from the axis line.
        // setColor(WHITE) restores full alpha, so labels are opaque while ticks use 200.
        for (int i=0; i <= data.length + 1; i+=xStep){
            paint.setColor(Color.BLACK);
            paint.setAntiAlias(true);
            paint.setAlpha(12);
            paint.setStrokeWidth(dpToPx(getContext(), 2));
            canvas.drawLine(indexToX(i), lY - dpToPx(getContext(), 50), indexToX(i), yy - dpToPx(getContext(), 10), paint);
            paint.setStrokeWidth(dpToPx(getContext(), 1));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(Color.WHITE);
            canvas.drawText(String.valueOf(i), indexToX(i), lY - dpToPx(getContext(), 45), paint);
            paint.setAntiAlias(true);
            paint.setAlpha(200);
            canvas.drawLine(indexToX(i), lY - dpToPx(getContext(), 35), indexToX(i), lY - dpToPx(getContext(), 40), paint);
        }

    }

    /**
     * Draws levels and the index axis when the bottom is above zero, using the same rounding as
     * drawScaledCurve so levels match the curve: a bottom of 10 or more is floored to tens, a top
     * of 10 or more is rounded to the nearest ten. Example: bottom 23, top 67 become 20 and 70;
     * the span 50 gives step 5 and levels 20, 25, …, 70.
     */
    public final void drawPositiveGrid(final Canvas canvas, float size, float min) {
        if (min >= 10) {
            min = ((int) (min / 10)) * 10;
        }

        if(size >=10){
            size = Math.round(size/10)*10;
        }
        final float currentStep = niceFloatStep(Math.abs(size)-Math.abs(min));

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(spToPxScaled(getContext(), 9));
        paint.setStrokeWidth(dpToPx(getContext(), 1));
        final int lY = getHeight() - getPaddingTop() - getPaddingBottom();
        paint.setAntiAlias(false);
        paint.setAlpha(100);
        canvas.drawLine(0, lY - dpToPx(getContext(), 35), getWidth(), lY - dpToPx(getContext(), 35), paint);
        float curMin = min;
        float yy=0;
        float iterator=0;
        while (curMin <= size) {
            // The level's height is (curMin − bottom) / (top − bottom); dividing both by the step
            // cancels. ratioToY keeps signs.
            final float minY = ratioToY((iterator)/currentStep, Math.abs(size-min)/currentStep);
            iterator+=currentStep;
            paint.setAntiAlias(false);
            paint.setAlpha(100);
            if(curMin<=maxValue || (maxValue > curMin-currentStep && maxValue < curMin)) {
                canvas.drawLine(0,
                        yy = minY,
                        dpToPx(getContext(), 10), yy, paint);
                canvas.drawLine(dpToPx(getContext(), 35),
                        yy,
                        getWidth(), yy,
                        paint);
                paint.setAntiAlias(true);
                paint.setAlpha(200);
                switch (symbol) {
                    case "%":
                        canvas.drawText(String.valueOf((int) curMin) + "%", getPaddingLeft() + dpToPx(getContext(), 15), minY + dpToPx(getContext(), 3), paint);
                        break;
                    case "P":
                        canvas.drawText(String.format(Locale.US, "%.1f", curMin / 10), getPaddingLeft() + dpToPx(getContext(), 15), minY + dpToPx(getContext(), 3), paint);
                        break;
                    case "":
                        canvas.drawText(String.valueOf((int) curMin), getPaddingLeft() + dpToPx(getContext(), 15), minY + dpToPx(getContext(), 3), paint);
                        break;
                    case "+":

                        // Only whole-number levels get a "+" label, so a fractional step leaves
                        // some lines unlabelled.
                        if (curMin - (int) curMin == 0) { // integer
                            canvas.drawText(String.format(Locale.US, "+%d", (int) curMin), getPaddingLeft() + dpToPx(getContext(), 15), minY + dpToPx(getContext(), 3), paint);
                        }
                        break;
                    case "Y":
                        canvas.drawText(String.valueOf((int) curMin), getPaddingLeft() + dpToPx(getContext(), 15), minY + dpToPx(getContext(), 3), paint);
                        break;
                    case "A":
                        canvas.drawText(String.valueOf((int) curMin), getPaddingLeft() + dpToPx(getContext(), 15), minY + dpToPx(getContext(), 3), paint);
                        break;
                    case "M":
                        canvas.drawText(String.valueOf((int) curMin), getPaddingLeft() + dpToPx(getContext(), 15), minY + dpToPx(getContext(), 3), paint);
                        break;
                }
            }

            curMin += currentStep;
        }

        // Same index-axis layout as drawNegativeGrid.
        final int[] steps = {1, 2, 5, 10};
        int xStep = 10;
        for (int i = 0; i < 4; i++) {
            if ((data.length + 1)/ steps[i] <= 10) {
                xStep = steps[i];
                break;
            }
        }
        for (int i=0; i <= data.length + 1; i+=xStep){
            paint.setColor(Color.BLACK);
            paint.setAntiAlias(true);
            paint.setAlpha(12);
            paint.setStrokeWidth(dpToPx(getContext(), 2));
            canvas.drawLine(indexToX(i), lY - dpToPx(getContext(), 50), indexToX(i), yy - dpToPx(getContext(), 10), paint);
            paint.setStrokeWidth(dpToPx(getContext(), 1));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(Color.WHITE);
            canvas.drawText(String.valueOf(i), indexToX(i), lY - dpToPx(getContext(), 45), paint);
            paint.setAntiAlias(true);
            paint.setAlpha(200);
            canvas.drawLine(indexToX(i), lY - dpToPx(getContext(), 35), indexToX(i), lY - dpToPx(getContext(), 40), paint);
        }
    }

    /**
     * Applies drawPositiveGrid's rounding to bottom and top so the curve and levels share one
     * scale, then draws through drawNormalizedCurve.
     */
    public final void drawScaledCurve(final Canvas canvas, float max, float min) {
        if (min >= 10) {
            min = (int) (min / 10) * 10;
        }

        if(max >= 10){
            max = Math.round(max/10)*10;
        }
        max = Math.abs(max);
        drawNormalizedCurve(max, min, canvas);
    }

    /**
     * Scans for the largest value, stores it in maxValue for the grid's cut-off, and returns a
     * padded top. For "+" and "%" it truncates, adds 10 and drops to a multiple of ten, giving the
     * next multiple above: 57 → 60, 60 → 70. For other symbols it is the maximum plus 10 (57 →
     * 67), since dividing and multiplying by ten cancel apart from float rounding.
     */
    public final float computeMax(final float[] data) {
        float max = data[0];
        for (int i = 1; i < data.length; i++)
            if (data[i] > max)
                max = data[i];
        this.maxValue = max;
        if(symbol.equals("+") || symbol.equals("%")){
            max = ((int)max+10)/10;
            max = max*10;
        }else{
            max+=10;
            max/=10;
            max = max*10;
        }
        return max;
    }

    /**
     * Returns the smallest value, padded only when negative: for "+" and "%", truncating integer
     * division moves it to the next multiple of ten below (-7 → -10, -13 → -20); otherwise it is
     * the minimum minus 10 (-7 → -17). A non-negative minimum comes back unchanged, which sends
     * onDraw to the positive-bottom path when it is above zero.
     */
    public final float computeMin(final float[] data) {
        float min = data[0];
        for (int i = 1; i < data.length; i++)
            if (data[i] < min)
                min = data[i];
        if (min < 0) {
            if (symbol.equals("+") || symbol.equals("%")) {
                min = ((int)min - 10)/ 10;
                min = Math.round(min * 10);
            }else {
                min -= 10;
                min /= 10;
                min = min * 10;
            }
        }
        return min;
    }

    /**
     * Returns the first step from 1, 2, 5, 10, 25, 50, 100, then the same times 10, 100 and so on,
     * that splits n into 3 to 15 intervals (ceil(n / step)). Example: n = 80 tries 1 (80), 2 (40),
     * 5 (16), then 10 gives 8. Since the smallest step is 1, n must exceed 2 for any candidate to
     * qualify.
     */
    public final int niceIntStep(final float n) {
        int k = 0;
        long m = 1;
        for (; ; ) {
            final long i = INT_STEPS[k] * m;
            final int c = (int) Math.ceil(n / i);
            if (c < 3 || c > 15)
                k += 1;
            else
                return (int) i;
            if (k == INT_STEPS.length) {
                k = 0;
                m *= 10;
            }
        }
    }

    /**
     * Same search over 0.1 to 100 scaled by powers of ten; n must exceed 0.2 for a step to
     * qualify. Example: n = 50 gives 5 after 0.1 through 2 yield 500, 250, 100, 50 and 25
     * intervals.
     */
    public final float niceFloatStep(final float n) {
        int k = 0;
        long m = 1;
        for (; ; ) {
            final float i = FLOAT_STEPS[k] * m;
            final int c = (int) Math.ceil(n / i);
            if (c < 3 || c > 15)
                k += 1;
            else
                return i;
            if (k == FLOAT_STEPS.length) {
                k = 0;
                m *= 10;
            }
        }
    }

    /**
     * Maps an index to x: 20dp in from the left padding, then i / data.length of the remaining
     * width. Index length lands on the right content edge, so the last value sits one slot short
     * of it. Example: width 420 px, no padding, 20dp = 20 px, 10 values: index 0 → 20, 5 → 220, 9
     * → 380.
     */
    public final float indexToX(final float i) {
        final float width = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + dpToPx(getContext(), 20) + (i / data.length) * (width - dpToPx(getContext(), 20));
    }

    /**
     * Maps the ratio value / reference to y in a band from 20dp below the view top to 70dp above
     * the height less vertical padding: ratio 1 → 20dp, ratio 0 → the lower edge. Both arguments
     * are made absolute, so negative values mirror upward; callers shift data to be non-negative
     * first. Example: 600 px tall, no padding, 1 px per dp: band 510, ratio 0 → 530, 0.5 → 275, 1
     * → 20.
     */
    public final float valueToY(float value, float referenceValue) {
        final float height = getHeight() - getPaddingTop() - dpToPx(getContext(), 20) - getPaddingBottom() - dpToPx(getContext(), 70);
        value = Math.abs(value);
        referenceValue = Math.abs(referenceValue);

        return height - (value / referenceValue) * height + dpToPx(getContext(), 20);
    }
    /**
     * As valueToY but without absolute values, so the sign of the ratio is kept.
     */
    public final float ratioToY(float value, float referenceValue) {
        final float height = getHeight() - getPaddingTop() - dpToPx(getContext(), 20) - getPaddingBottom() - dpToPx(getContext(), 70);
        return height - (value / referenceValue) * height + dpToPx(getContext(), 20);
    }

    /**
     * Keeps the spline's neighbour lookups inside the array, reusing the first or last value at
     * the edges.
     */
    public final int clampIndex(int i) {
        if (i > data.length - 1)
            return data.length - 1;
        if (i < 0)
            return 0;
        return i;
    }

    @Override
    public void onDraw(final Canvas canvas) {
        // Skips drawing in the layout editor preview.
        if (isInEditMode())
            return;

        // Nothing to draw until setChartData has run.
        if (data == null)
            return;
        // computeMax must run before the grid, since it sets maxValue, which decides the levels
        // drawn. The grid is drawn before the curve, so the curve lies on top and inherits the
        // grid's CENTER text alignment.
        final float size = this.computeMax(this.data);
        final float min = this.computeMin(this.data);
        // A bottom of exactly zero takes the else branch, where drawNegativeGrid and drawBaseCurve
        // both treat it as zero.
        if(min > 0){
            drawPositiveGrid(canvas, size, min);
            drawScaledCurve(canvas, size, min);
        }else {
            drawNegativeGrid(canvas, size, min);
            drawBaseCurve(canvas, size, min);
        }


    }

    /**
     * Zeroes a non-negative bottom and passes the same span as drawNegativeGrid, size plus the
     * bottom's magnitude, as the top, so values and levels share one scale.
     */
    public final void drawBaseCurve(final Canvas canvas, float size, float min) {
        if(min >= 0){
            min = 0;
        }

        drawCurve(Math.abs(size)+Math.abs(min),min,canvas);
    }


    /**
     * Fits a square inside the padding, then adds room below. Example: 1080 × 1500 with no
     * padding: the inner width is not wider than the height, so the desired height becomes 1080.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int viewWidth = getMeasuredWidth();
        final int viewHeight = getMeasuredHeight();

        int innerWidth = viewWidth - getPaddingLeft() - getPaddingRight();
        int innerHeight = viewHeight - getPaddingTop() - getPaddingBottom();

        float desiredAspect = 1.0f;
        int aspectWidth = (int) ((float) innerHeight * desiredAspect);
        int aspectHeight = (int) ((float) innerWidth / desiredAspect);
        int desiredWidth = viewWidth;
        int desiredHeight = viewHeight;
        if (innerWidth  > aspectWidth ) { //case width >  height
            desiredWidth = aspectWidth + getPaddingLeft();
            desiredWidth = desiredWidth + getPaddingRight();
        }
        else{ // case height > width
            desiredHeight = aspectHeight  + getPaddingTop();
            desiredHeight = desiredHeight + getPaddingBottom();
        }
        new StringBuilder().append("height:").append(desiredHeight);

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);


        final int measuredWidth;
        final int measuredHeight;

        // An EXACTLY spec keeps super's measurement; other modes take the square size.
        if (widthMode == MeasureSpec.EXACTLY) {

            measuredWidth = getMeasuredWidth();
        } else {

            measuredWidth = desiredWidth;
        }

        if (heightMode == MeasureSpec.EXACTLY) {

            measuredHeight = getMeasuredHeight();
        } else {

            measuredHeight = desiredHeight;
        }

        // The final height is the chosen height plus 22dp whatever the height mode, less 16dp when
        // that exceeds 1100 px. Example: if 22dp is 66 px, 1080 becomes 1146, over 1100, so 16dp
        // (48 px at that scale) comes off for 1098.
        desiredHeight = measuredHeight + dpToPx(getContext(), 22);

        new StringBuilder().append("height:").append(desiredHeight);
        if(desiredHeight > 1100){
            desiredHeight = desiredHeight - dpToPx(getContext(), 16);
        }
        setMeasuredDimension(measuredWidth, desiredHeight);
    }
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                touching = true;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                touching = false;
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Stores a copy so later changes to the caller's array do not alter the chart, then schedules
     * a redraw. The argument must not be null.
     */
    public void setChartData(final float[] data) {
        this.data = data.clone();
        invalidate();
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * Schedules a redraw, such as after setSymbol, which does not trigger one itself.
     */
    public void refresh() {
        this.invalidate();
    }

    /**
     * Takes effect on the next draw only; call refresh or setChartData to show it.
     */
    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
