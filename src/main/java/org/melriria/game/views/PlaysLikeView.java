/*
 * Draws a pill-shaped card of two side-by-side readings, an actual distance on the left and a
 * plays-like distance on the right, each under a small label. Paints, typefaces and text sizes are
 * set up once at construction, width and height are captured in onSizeChanged, and onDraw builds
 * the card from rounded corners and rectangles, then overlays the text. setDistances replaces the
 * two numbers and schedules a redraw.
 */
package org.melriria.game.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import unnamed.DrawUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.UnitUtils;

public final class PlaysLikeView extends View {

    public final RectF rect = new RectF();
    public final Rect textBounds = new Rect();

    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Index 0 is drawn on the left half and index 1 on the right half; both stay 0 until
     * setDistances is called.
     */
    public Integer[] distances = new Integer[]{0, 0};

    public final Typeface regularTypeface = FontTextView.Companion.loadTypeface(getContext(), FontTextView.FontType.PROXIMA_NOVA_REGULAR);
    public final Typeface boldTypeface = FontTextView.Companion.loadTypeface(getContext(), FontTextView.FontType.PROXIMA_NOVA_BOLD);

    public float labelTextSize;
    public float valueTextSize;

    /**
     * Filled only by onSizeChanged, so both are 0 until the first layout pass and onDraw draws
     * nothing useful before then.
     */
    public int width;
    public int height;

    {
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setStrokeWidth(UnitUtils.dipToPx(getContext().getResources(), 1.5f));

        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        shadowPaint.setColor(Color.parseColor("#4F4F4F"));
        shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        float dy = UnitUtils.dipToPx(getContext().getResources(), .5f);
        shadowPaint.setShadowLayer(UnitUtils.dipToPx(getContext().getResources(), 3f), 0, dy, Color.parseColor("#4F4F4F"));
        // A software layer is used because the paint's shadow layer, applied to shapes rather than
        // text, only renders on a software layer on many Android versions.
        setLayerType(LAYER_TYPE_SOFTWARE, shadowPaint);

        this.labelTextSize = UnitUtils.spToPx(getContext().getResources(), 9f);
        this.valueTextSize = UnitUtils.spToPx(getContext().getResources(), 16f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isInEditMode() || canvas == null) {
            return;
        }

        // The middle band is 12% of the canvas height, e.g. for a height of 100 the band runs from
        // 44 to 58 once the extra 2 pixels are added below.
        double textBoxHeight = canvas.getHeight() * .12d;
        double halfTextBox = textBoxHeight / 2;

        // vertical bounds of the middle band; the half height uses integer division
        float textY = (float) (canvas.getHeight() / 2 - halfTextBox);
        float textV4 = (float) (canvas.getHeight() / 2 + halfTextBox) + 2;

        float padding = UnitUtils.dipToPx(getContext().getResources(), 5f);
        // b is the inner height inside the padding and is used as the diameter of every corner
        // arc, so each corner is a quarter circle of radius b / 2.
        float b = height - 2 * padding;

        // shadowed rounded background
        rect.set(padding, padding, width - padding, height - padding);
        // The shadowed rounded rectangle is drawn first so the coloured regions painted afterwards
        // cover it and leave only its shadow visible around the edge.
        canvas.drawRoundRect(rect, height / 2, height / 2, shadowPaint);

        // dark top-left area
        fillPaint.setColor(Color.parseColor("#090909"));
        rect.set(padding, padding, padding + b, padding + b);
        canvas.drawArc(rect, 180, 90, true, fillPaint);
        // This rectangle fills from the end of the corner arc to the centre, joining the arc into
        // a continuous top-left quarter.
        rect.set(padding + b / 2, padding, width / 2, height / 2);
        canvas.drawRect(rect, fillPaint);

        // green top-right area
        fillPaint.setColor(Color.parseColor("#20A565"));
        rect.set(width - b - padding, padding, width - padding, padding + b);
        canvas.drawArc(rect, 270, 90, true, fillPaint);
        rect.set(width / 2, padding, width - b / 2 - padding, height / 2);
        canvas.drawRect(rect, fillPaint);

        // black bottom area
        fillPaint.setColor(Color.BLACK);
        rect.set(padding, height - b - padding, padding + b, height - padding);
        canvas.drawArc(rect, 90, 90, true, fillPaint);

        rect.set(width - b - padding, height - b - padding, width - padding, height - padding);
        canvas.drawArc(rect, 0, 90, true, fillPaint);

        // Drawn after both top regions, so it paints over the lower half of them, from the arc
        // centre line down to the bottom padding.
        rect.set(padding + b / 2, padding + b / 2, width - b / 2 - padding, height - padding);
        canvas.drawRect(rect, fillPaint);

        // The full-width band at the vertical middle separates the labels above from the values
        // below.
        rect.set(padding, textY, width - padding, textV4);
        canvas.drawRect(rect, fillPaint);

        // divider
        canvas.drawLine(width / 2, padding - 2, width / 2, height - padding + 2, fillPaint);

        // "plays like" label
        textPaint.setTextSize(labelTextSize);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(regularTypeface);
        // Labels sit at 27% of the height and values at 67%, horizontally centred at 28% and 72%
        // of the width, the midpoints of the two halves.
        DrawUtils.drawCenteredText(canvas, textPaint, "PLAYS LIKE", (float) (width * .72d), (float) (height * .27d), textBounds);

        // "actual" label
        textPaint.setColor(Color.WHITE);
        DrawUtils.drawCenteredText(canvas, textPaint, "ACTUAL", (float) (width * .28d), (float) (height * .27d), textBounds);

        // actual distance
        textPaint.setTextSize(valueTextSize);
        textPaint.setTypeface(boldTypeface);
        String milesText = distances[0] == 0 ? "0" : String.valueOf(distances[0]);
        String milesText2 = distances[1] == 0 ? "0" : String.valueOf(distances[1]);

        DrawUtils.drawCenteredText(canvas, textPaint, milesText, (float) (width * .28d), (float) (height * .67d), textBounds);

        // plays-like distance
        DrawUtils.drawCenteredText(canvas, textPaint, milesText2, (float) (width * .72d), (float) (height * .67d), textBounds);
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.width = width;
        this.height = height;
    }

    public final void setDistances(int leftMiles, int rightMiles) {
        // A new array is assigned rather than editing the existing one; invalidate makes the next
        // onDraw pick up both numbers.
        this.distances = new Integer[]{leftMiles, rightMiles};
        invalidate();
    }

    public PlaysLikeView(Context context) {
        // The mask 6 sets bits 2 and 4, so both the attribute set and the style attribute take
        // their defaults of null and 0.
        this(context, null, 0, 6, null);
    }

    public PlaysLikeView(Context context, AttributeSet attributeSet) {
        // The mask 4 sets only bit 4, so the given attribute set is kept and only the style
        // attribute defaults to 0.
        this(context, attributeSet, 0, 4, null);
    }

    public PlaysLikeView(Context context, AttributeSet attributeSet, int styleAttr, int i, DefaultConstructorMarker markerObject) {
        this(context, (i & 2) != 0 ? null : attributeSet, (i & 4) != 0 ? 0 : styleAttr);
    }

    public PlaysLikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
