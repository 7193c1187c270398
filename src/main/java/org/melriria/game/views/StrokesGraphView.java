/*
 * Draws a vertical comparison gauge: a 145 by 290 design drawn into the view through a scale, with
 * a text label, two numeric readouts, a direction arrow, a tick scale and two bars that grow up or
 * down from the scale's zero line. setData stores the values, evens out the bounds and
 * invalidates; onSizeChanged picks a centered square; onDraw passes both to drawGauge. drawGauge
 * maps the design box onto that square with applyResizing, then derives tick spacing and the zero
 * line from lowerBound and upperBound, and sizes both bars against them. Paints, paths and rects
 * live in one GaugeResources object reused every frame.
 */
package org.melriria.game.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;
import java.util.Stack;

import org.melriria.game.data.model.Enums;

/**
 * The fields are public and read on every draw, so a change to label, the values or the bounds
 * shows only after invalidate(), which setData calls.
 */
public class StrokesGraphView extends View {

    /**
     * drawGauge resets and refills these objects on each frame instead of allocating new ones. All
     * coordinates set into the rects are in design units, not pixels.
     */
    public class GaugeResources {
        @SuppressWarnings("FieldCanBeLocal")
        public Typeface typeface;
        @SuppressWarnings("FieldCanBeLocal")
        public Paint basePaint = new Paint();
        @SuppressWarnings("FieldCanBeLocal")
        public Path borderPath = new Path();
        public RectF contentRect = new RectF();
        /**
         * The design box that applyResizing maps onto the view; its 145 and 290 match the
         * constants used in drawGauge's canvas.scale and in scaleHeight.
         */
        public RectF designRect = new RectF(0, 0, 145.0f, 290.0f);
        public RectF frameRect = new RectF();

        @SuppressWarnings("FieldCanBeLocal")
        public RectF topLabelRect = new RectF();
        @SuppressWarnings("FieldCanBeLocal")
        public TextPaint topLabelPaint = new TextPaint();
        public LayoutCache topLabelCache = new LayoutCache();

        @SuppressWarnings("FieldCanBeLocal")
        public RectF bottomLabelRect = new RectF();
        @SuppressWarnings("FieldCanBeLocal")
        public TextPaint bottomLabelPaint = new TextPaint();
        public LayoutCache bottomLabelCache = new LayoutCache();

        @SuppressWarnings("FieldCanBeLocal")
        public RectF indicatorRect = new RectF();
        @SuppressWarnings("FieldCanBeLocal")
        public Path indicatorPath = new Path();

        @SuppressWarnings("FieldCanBeLocal")
        public RectF topValueRect = new RectF();
        @SuppressWarnings("FieldCanBeLocal")
        public TextPaint topValuePaint = new TextPaint();
        public LayoutCache topValueCache = new LayoutCache();

        @SuppressWarnings("FieldCanBeLocal")
        public RectF needleRect = new RectF();
        @SuppressWarnings("FieldCanBeLocal")
        public Path needlePath = new Path();

        @SuppressWarnings("FieldCanBeLocal")
        public RectF baseRect = new RectF();
        @SuppressWarnings("FieldCanBeLocal")
        public Path basePath = new Path();

        @SuppressWarnings("FieldCanBeLocal")
        public RectF tickRect = new RectF();
        @SuppressWarnings("FieldCanBeLocal")
        public Path tickPath = new Path();

        @SuppressWarnings("FieldCanBeLocal")
        public RectF baseLineRect = new RectF();
        @SuppressWarnings("FieldCanBeLocal")
        public Path baseLinePath = new Path();

        @SuppressWarnings("FieldCanBeLocal")
        public RectF leftBarRect = new RectF();
        @SuppressWarnings("FieldCanBeLocal")
        public Path leftBarPath = new Path();

        @SuppressWarnings("FieldCanBeLocal")
        public RectF rightBarRect = new RectF();
        @SuppressWarnings("FieldCanBeLocal")
        public Path rightBarPath = new Path();

        /**
         * The typeface is loaded once per view and then set on every text paint before each draw.
         */
        public GaugeResources(Context context) {
            this.typeface = FontTextView.loadTypeface(context,
                    FontTextView.FontType.ROBOTO_REGULAR);
        }

    }

    /**
     * Holds the last StaticLayout built for one text block together with the inputs that produced
     * it, so unchanged text is not laid out again each frame.
     */
    public class LayoutCache {
        public StaticLayout layout;
        public Layout.Alignment alignment;
        public CharSequence text;
        public TextPaint paint;
        public int width;

        /**
         * Returns the cached layout when every input matches the stored one; otherwise stores the
         * new inputs and builds a new single-spaced layout without extra padding.
         */
        public StaticLayout obtainLayout(int width, Layout.Alignment alignment,
                                         CharSequence text, TextPaint paint) {
            // The layout == null test comes first, so the first call always builds and the text
            // and paint comparisons never run on the still-null stored fields.
            if (layout == null
                    || this.width != width
                    || this.alignment != alignment
                    || !this.text.equals(text)
                    || !this.paint.equals(paint)) {
                this.width = width;
                this.alignment = alignment;
                this.text = text;
                this.paint = paint;
                layout = new StaticLayout(text, paint, width, alignment, 1.0f,
                        0.0f, false);
            }

            return layout;
        }
    }

    //above this, divide values by two
    final static int MAX_VALUES = 20;

    public String label;
    public float topValue;
    public float bottomValue;

    public boolean showLabels = true;

    /**
     * Null until the first onSizeChanged; drawGauge then gets a null target and applyResizing
     * falls back to the design box at its own size.
     */
    public RectF bounds;

    /**
     * Both bounds stay 0 until setData runs and then hold even numbers.
     */
    public int lowerBound;
    public int upperBound;

    public GaugeResources resources;

    public StrokesGraphView(Context context) {
        super(context);
        initResources();
    }

    public StrokesGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public StrokesGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources();
    }

    /**
     * Each constructor calls this, so resources is never null when onDraw runs, and the label
     * starts as an empty string rather than null.
     */
    public final void initResources() {
        resources = new GaugeResources(getContext());
        label = "";
        topValue = 0f;
        bottomValue = 0f;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fill mode is fixed to AspectFill here; every other value comes from the public
        // fields.
        drawGauge(canvas, getContext(), bounds,
                Enums.ResizingBehavior.AspectFill, label, bottomValue,
                topValue, lowerBound, upperBound, showLabels);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int dx = 0;
        int dy = 0;
        int side = w;

        // Fits the largest square into the view and centers it along the longer side, e.g. w=300,
        // h=500 gives side 300, dy=100 and bounds (0, 100, 300, 400).
        if (w > h) {
            side = h;
            dx = (w - side) / 2;
        } else {
            dy = (h - side) / 2;
        }

        bounds = new RectF(dx, dy, dx + side, dy + side);

    }

    /**
     * The order matters: the outer canvas.save before applyResizing is undone only by the final
     * restore, and every element in between is drawn in design units under that translate and
     * scale.
     */
    public final void drawGauge(Canvas canvas, Context context, RectF bounds,
                                Enums.ResizingBehavior aspectRatio, String label, float bottomValue,
                                float topValue, int lowerBound, int upperBound, boolean showLabels) {

        Stack<Matrix> layerInheritedMatrix = new Stack<>();
        layerInheritedMatrix.push(new Matrix());

        Paint basePaint = resources.basePaint;

        // Colors
        int yellowColor = Color.argb(255, 255, 167, 5);
        int redColor = Color.argb(128, 239, 46, 36);
        int darkGreyColor = Color.argb(255, 19, 22, 25);
        int greenColor = Color.argb(255, 58, 179, 92);
        int beigeColor = Color.argb(255, 255, 255, 255);
        int a_redColor = Color.argb(255, 239, 46, 36);
        int white50PercentColor = Color.argb(82, 180, 183, 195);
        int darkGrey30PercentColor = Color.argb(255, 19, 22, 25);

        // Misc
        int barFileColor = yellowColor;
        int indicatorArrowColor = greenColor;
        int arrowRotateValue = 0;

        // Locale.US keeps a dot as the decimal separator; 3.456 becomes "3.46".
        String topValueString = String.format(Locale.US, "%.2f",
                topValue);
        String bottomValueString = String.format(Locale.US, "%.2f",
                bottomValue);

        // Equal values count as the first case: green arrow, yellow bar, no rotation. Only a top
        // value above the bottom one gives a red arrow turned 270 degrees and a half-transparent
        // red bar.
        if (topValue <= bottomValue) {
            indicatorArrowColor = greenColor;
            barFileColor = yellowColor;
            arrowRotateValue = 0;
        } else {
            indicatorArrowColor = a_redColor;
            barFileColor = redColor;
            arrowRotateValue = 270;
        }


        // StrokesGraph

        canvas.save();

        RectF contentRect = resources.contentRect;
        // With the square bounds from onSizeChanged and AspectFill, a 300 by 300 square gives
        // xRatio 2.07 and yRatio 1.03, so the content rect becomes 300 by 600 centered at (150,
        // 150), i.e. (0, -150, 300, 450).
        applyResizing(aspectRatio, resources.designRect, bounds,
                contentRect);


        canvas.translate(contentRect.left, contentRect.top);
        // The two factors are equal under any of the aspect modes, since the content rect keeps
        // the design's 1 to 2 proportion.
        canvas.scale(contentRect.width() / 145.0f, contentRect.height() / 290.0f);

        // Border
        resources.frameRect.set(0.5f, 0.5f, 144.5f, 289.5f);
        // The frame is inset by half a unit so the one-unit stroke, which is centered on the path,
        // lies wholly inside the 145 by 290 box.
        Path borderPath = resources.borderPath;
        borderPath.reset();
        borderPath.moveTo(resources.frameRect.left, resources
                .frameRect.top);
        borderPath.lineTo(resources.frameRect.right, resources
                .frameRect.top);
        borderPath.lineTo(resources.frameRect.right, resources
                .frameRect.bottom);
        borderPath.lineTo(resources.frameRect.left, resources
                .frameRect.bottom);
        borderPath.close();
        basePaint.reset();
        basePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        basePaint.setStrokeWidth(1.0f);
        basePaint.setStrokeMiter(10.0f);
        canvas.save();
        basePaint.setStyle(Paint.Style.STROKE);
        basePaint.setColor(darkGrey30PercentColor);
        canvas.drawPath(borderPath, basePaint);
        canvas.restore();

        // BenchmarkLabel
        resources.topLabelRect.set(63.49f, 47.0f, 126.93f, 67.0f);
        RectF benchmarkLabelRect = resources.topLabelRect;
        TextPaint benchmarkLabelPaint = resources.topLabelPaint;
        benchmarkLabelPaint.reset();
        benchmarkLabelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        benchmarkLabelPaint.setColor(beigeColor);
        benchmarkLabelPaint.setTypeface(resources.typeface);
        benchmarkLabelPaint.setTextSize(14.0f);

        // Opposite alignment places left-to-right text against the right edge of the rect, so the
        // label ends at x 126.93 whatever its length.
        StaticLayout benchmarkLabelCache = resources.topLabelCache
                .obtainLayout((int) benchmarkLabelRect.width(),
                        Layout.Alignment.ALIGN_OPPOSITE, label, benchmarkLabelPaint);
        canvas.save();
        // StaticLayout draws from its own origin, so the canvas is moved to the rect's corner; the
        // clip keeps long text inside the rect.
        canvas.clipRect(benchmarkLabelRect);
        canvas.translate(benchmarkLabelRect.left, benchmarkLabelRect.top);
        benchmarkLabelCache.draw(canvas);
        canvas.restore();

        // GainLabel
        resources.bottomLabelRect.set(51.0f, 86.0f, 127.42f, 106.0f);
        RectF gainLabelRect = resources.bottomLabelRect;
        TextPaint gainLabelPaint = resources.bottomLabelPaint;
        gainLabelPaint.reset();
        gainLabelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        gainLabelPaint.setColor(beigeColor);
        gainLabelPaint.setTypeface(resources.typeface);
        gainLabelPaint.setTextSize(14.0f);

        StaticLayout gainLabelCache = resources.bottomLabelCache
                .obtainLayout((int) gainLabelRect.width(),
                        Layout.Alignment.ALIGN_OPPOSITE, bottomValueString,
                        gainLabelPaint);
        canvas.save();
        canvas.clipRect(gainLabelRect);
        canvas.translate(gainLabelRect.left, gainLabelRect.top);
        gainLabelCache.draw(canvas);
        canvas.restore();

        // Indicator
        resources.indicatorRect.set(113.5f, 77.5f, 125.5f, 77.5f);
        // A short horizontal rule at y 77.5, between the label rect that ends at 67 and the
        // bottom-value rect that starts at 86.
        Path indicatorPath = resources.indicatorPath;
        indicatorPath.reset();
        indicatorPath.moveTo(125.5f, 77.5f);
        indicatorPath.lineTo(113.5f, 77.5f);
        basePaint.reset();
        basePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        basePaint.setStrokeWidth(1.0f);
        basePaint.setStrokeCap(Paint.Cap.SQUARE);
        canvas.save();
        basePaint.setStyle(Paint.Style.STROKE);
        basePaint.setColor(darkGrey30PercentColor);
        canvas.drawPath(indicatorPath, basePaint);
        canvas.restore();

        // TopValue
        resources.topValueRect.set(51.0f, 16.0f, 127.0f, 52.0f);
        RectF topValueRect = resources.topValueRect;
        TextPaint topValuePaint = resources.topValuePaint;
        topValuePaint.reset();
        topValuePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        topValuePaint.setColor(beigeColor);
        topValuePaint.setTypeface(resources.typeface);
        topValuePaint.setTextSize(24.0f);

        StaticLayout topValueCache = resources.topValueCache
                .obtainLayout((int) topValueRect.width(),
                        Layout.Alignment.ALIGN_OPPOSITE, topValueString,
                        topValuePaint);
        canvas.save();
        canvas.clipRect(topValueRect);
        canvas.translate(topValueRect.left, topValueRect.top);
        topValueCache.draw(canvas);
        canvas.restore();

        // Arrow
        canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);
        // The top value is right-aligned and ends at x 127, so its left edge is near 127 minus its
        // width; centering the arrow at 110 minus that width keeps it about 17 units left of the
        // text for any number of digits.
        canvas.translate(110 - topValuePaint.measureText(topValueString), 30.9f);
        layerInheritedMatrix.peek().postTranslate(64.31f, 30.9f);
        // The needle path is built around the origin, so this rotation turns it in place about its
        // own center.
        canvas.rotate(arrowRotateValue);
        layerInheritedMatrix.peek().postRotate(arrowRotateValue);

        resources.needleRect.set(-6.56f, -7.06f, 6.56f, 7.06f);
        Path needlePath = resources.needlePath;
        needlePath.reset();
        needlePath.moveTo(-6.34f, -6.78f);
        needlePath.cubicTo(-6.0f, -7.15f, -5.67f, -7.15f, -5.33f, -6.78f);
        needlePath.lineTo(5.11f, 4.55f);
        needlePath.lineTo(5.11f, -0.96f);
        needlePath.cubicTo(5.11f, -1.18f, 5.17f, -1.35f, 5.31f, -1.49f);
        needlePath.cubicTo(5.45f, -1.62f, 5.62f, -1.69f, 5.83f, -1.69f);
        needlePath.cubicTo(6.05f, -1.69f, 6.22f, -1.62f, 6.36f, -1.49f);
        needlePath.cubicTo(6.5f, -1.35f, 6.56f, -1.18f, 6.56f, -0.96f);
        needlePath.lineTo(6.56f, 6.33f);
        needlePath.cubicTo(6.56f, 6.42f, 6.55f, 6.51f, 6.52f, 6.6f);
        needlePath.cubicTo(6.43f, 6.78f, 6.29f, 6.92f, 6.11f, 7.01f);
        needlePath.cubicTo(6.02f, 7.04f, 5.93f, 7.06f, 5.83f, 7.06f);
        needlePath.lineTo(-1.46f, 7.06f);
        needlePath.cubicTo(-1.67f, 7.06f, -1.84f, 6.99f, -1.98f, 6.85f);
        needlePath.cubicTo(-2.12f, 6.72f, -2.19f, 6.54f, -2.19f, 6.33f);
        needlePath.cubicTo(-2.19f, 6.12f, -2.12f, 5.94f, -1.98f, 5.8f);
        needlePath.cubicTo(-1.84f, 5.67f, -1.67f, 5.6f, -1.46f, 5.6f);
        needlePath.lineTo(4.06f, 5.6f);
        needlePath.lineTo(-6.34f, -5.78f);
        needlePath.cubicTo(-6.49f, -5.9f, -6.56f, -6.07f, -6.56f, -6.28f);
        needlePath.cubicTo(-6.56f, -6.5f, -6.49f, -6.66f, -6.34f, -6.78f);
        needlePath.close();
        basePaint.reset();
        basePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        needlePath.setFillType(Path.FillType.EVEN_ODD);
        basePaint.setStyle(Paint.Style.FILL);
        basePaint.setColor(indicatorArrowColor);
        canvas.drawPath(needlePath, basePaint);
        canvas.restore();

        // Base
        resources.baseRect.set(0.0f, 0.02f, 1.0f, 288.82f);
        // A one-unit dark strip down the left edge of the design, from top to bottom.
        Path basePath = resources.basePath;
        basePath.reset();
        basePath.moveTo(resources.baseRect.left, resources
                .baseRect.top);
        basePath.lineTo(resources.baseRect.right, resources
                .baseRect.top);
        basePath.lineTo(resources.baseRect.right, resources
                .baseRect.bottom);
        basePath.lineTo(resources.baseRect.left, resources
                .baseRect.bottom);
        basePath.close();
        basePaint.reset();
        basePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        basePaint.setStyle(Paint.Style.FILL);
        basePaint.setColor(darkGreyColor);
        canvas.drawPath(basePath, basePaint);

        // Base Line
        resources.baseLineRect.set(1.5f, 288.5f, 160.6f, 288.5f);
        Path baseLinePath = resources.baseLinePath;
        baseLinePath.reset();
        baseLinePath.moveTo(1.5f, 288.5f);
        baseLinePath.lineTo(160.6f, 288.5f);
        basePaint.reset();
        basePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        basePaint.setStrokeWidth(1.0f);
        basePaint.setStrokeCap(Paint.Cap.SQUARE);
        canvas.save();
        basePaint.setStyle(Paint.Style.STROKE);
        basePaint.setColor(darkGrey30PercentColor);
        canvas.drawPath(baseLinePath, basePaint);
        canvas.restore();

        basePaint.reset();
        basePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        basePaint.setStyle(Paint.Style.FILL);
        basePaint.setColor(darkGreyColor);
        RectF tickRect = resources.tickRect;
        Path tickPath = resources.tickPath;
        // The bottom label's paint is reused for the tick numbers at size 8; the text size is set
        // back to 14 before that label's layout is fetched on the next frame.
        TextPaint labelPaint = resources.bottomLabelPaint;
        labelPaint.reset();
        labelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(beigeColor);
        labelPaint.setTypeface(resources.typeface);
        labelPaint.setTextSize(8.0f);


        // For lowerBound -4 and upperBound 8 this is 12, giving 6 ticks 167/6 = 27.83 units apart.
        int sheetsTotal = Math.abs(lowerBound) + upperBound;
        // A value of 0 marks zero as not yet found. No tick lies above 123, so no real position
        // can equal it. If every drawn tick is positive, it is set after the loop.
        float zeroPosition = 0f;
        int tickIndex = 0;
        //halve half of sheetsTotal while it is above MAX_VALUES
        int ticksCount = Math.max(1, reduceToRange(sheetsTotal / 2));
        int numberOfSheetsInGain = upperBound;
        //distance between ticks
        float heightOffset = 167.0f / ticksCount;
        //start from the top tick, which shows the upper bound
        for (float boundsCount = 123.0f;
             boundsCount < 289.0f;
             boundsCount += heightOffset) {
            // The top tick and every tick with labels hidden run the full width; the others start
            // at x 20 to leave room for the number drawn to their left.
            float tickLeft = boundsCount == 123.0f
                    || !showLabels ? 0
                    : 20.0f;
            float tickBottom = boundsCount + 1.0f;
            tickRect.set(tickLeft, boundsCount, 144.0f, tickBottom);
            tickPath.reset();
            tickPath.addRect(tickRect, Path.Direction.CW);
            canvas.drawPath(tickPath, basePaint);

            // Value step between neighbouring ticks, in integer division; with a total of 12 and 6
            // ticks each tick is 2 lower than the one above.
            int labelOffset = sheetsTotal / ticksCount;

            // For upperBound 8 and step 2 the ticks read 8, 6, 4, 2, 0 and -2 at y 123, 150.83,
            // 178.67, 206.5, 234.33 and 262.17, so zero lands on the fifth tick.
            int currentValue = numberOfSheetsInGain - labelOffset * tickIndex;
            tickIndex += 1;
            // Only the first negative tick can set the halfway point. For bounds -50 and 10 there
            // are 15 ticks 11.13 apart with step 4, reading 10, 6, 2, -2; the -2 tick sits at
            // 156.4, so zero is placed at 150.83.
            if (currentValue != 0 && zeroPosition == 0 && currentValue < 0) {
                //no tick at 0 yet, so zero lies halfway to the previous tick
                zeroPosition = boundsCount - heightOffset / 2;
            } else if (currentValue == 0) {
                zeroPosition = boundsCount;
            }

            if (boundsCount != 123.0f && showLabels) {
                String number = String.valueOf(currentValue);
                // Numbers are right-aligned to end at x 18, just left of the ticks that start at
                // 20, with the baseline 3 units below the tick.
                canvas.drawText(number, 18.0f - labelPaint.measureText(number),
                        boundsCount + 3.0f, labelPaint);
            }
        }

        // For bounds 0 and 20 the ticks read 20 down to 2, ten of them 16.7 apart with step 2, so
        // zero is placed at 123 + 20 * 16.7 / 2 = 290.
        if (zeroPosition == 0) {
            // no tick reached zero, so continue the scale down to where zero falls
            zeroPosition = 123.0f + numberOfSheetsInGain * heightOffset
                    / (sheetsTotal / ticksCount);
        }

        float leftLabelValue = 0;
        float leftLabelBottomValue = 0;

        // The bar height scales the value against the span between the top tick and zero, so
        // upperBound reaches y 123; with zero at 234.33, upperBound 8 and a value of 4 the height
        // is 55.67, ending at the tick for 4.
        if (bottomValue >= 0) {
            float bottomAmount = bottomValue;
            float topAmount = zeroPosition - 123.0f;
            float size = (topAmount * bottomAmount) / numberOfSheetsInGain;
            leftLabelBottomValue = size;
            leftLabelValue = 0.0f;
        } else {
            float bottomAmount = Math.abs(bottomValue);
            float topAmount = 289.0f - zeroPosition;
            // lowerBound is negative here, so the result is negative and the bar grows below zero;
            // with zero at 234.33 and lowerBound -4, a value of -2 gives -27.33.
            leftLabelValue = (topAmount * bottomAmount) / lowerBound;
            leftLabelBottomValue = 0.0f;
        }

        // Bottom value bar
        canvas.save();
        // After the half-turn about this point, positive y in the bar's rect points up from the
        // zero line and x 0 to 50 maps leftward, so this bar covers x 82 to 132 with labels shown.
        canvas.translate(showLabels ? 132.0f : 123.0f, zeroPosition);
        layerInheritedMatrix.peek().postTranslate(123.0f, zeroPosition);
        canvas.rotate(-180);
        layerInheritedMatrix.peek().postRotate(-180);


        // Top and bottom may be inverted for negative values; the path is built from the four
        // corners, so it fills the same area either way.
        resources.leftBarRect.set(0.0f, leftLabelBottomValue,
                50.0f, leftLabelValue);
        RectF leftBarRect = resources.leftBarRect;
        Path leftBarPath = resources.leftBarPath;
        leftBarPath.reset();
        leftBarPath.moveTo(leftBarRect.left, leftBarRect.top);
        leftBarPath.lineTo(leftBarRect.right, leftBarRect.top);
        leftBarPath.lineTo(leftBarRect.right, leftBarRect.bottom);
        leftBarPath.lineTo(leftBarRect.left, leftBarRect.bottom);
        leftBarPath.close();
        basePaint.reset();
        basePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        basePaint.setStyle(Paint.Style.FILL);
        basePaint.setColor(white50PercentColor);
        canvas.drawPath(leftBarPath, basePaint);
        canvas.restore();


        float labelTopValue = 0;
        float labelBottomValue = 0;
        // Same sizing as the bottom value above, using the top value and its own color.
        if (topValue >= 0) {
            float topAmount = topValue;
            float gaugeTopAmount = zeroPosition - 123.0f;
            float size = (gaugeTopAmount * topAmount) / numberOfSheetsInGain;
            labelBottomValue = size;
            labelTopValue = 0.0f;
        } else {
            float topAmount = Math.abs(topValue);
            float gaugeTopAmount = 289.0f - zeroPosition;
            labelTopValue = (gaugeTopAmount * topAmount) / lowerBound;
            labelBottomValue = 0.0f;
        }

        // Top value bar
        canvas.save();
        // After the same half-turn this bar covers x 31 to 81 with labels shown, to the left of
        // the bottom-value bar.
        canvas.translate(showLabels ? 81.0f : 72.0f, zeroPosition);
        layerInheritedMatrix.peek().postTranslate(72.0f, zeroPosition);
        canvas.rotate(-180);
        layerInheritedMatrix.peek().postRotate(-180);


        resources.rightBarRect.set(0.0f, labelBottomValue,
                50.0f, labelTopValue);
        RectF rightBarRect = resources.rightBarRect;
        Path rightBarPath = resources.rightBarPath;
        rightBarPath.reset();
        rightBarPath.moveTo(rightBarRect.left, rightBarRect.top);
        rightBarPath.lineTo(rightBarRect.right, rightBarRect.top);
        rightBarPath.lineTo(rightBarRect.right, rightBarRect.bottom);
        rightBarPath.lineTo(rightBarRect.left, rightBarRect.bottom);
        rightBarPath.close();
        basePaint.reset();
        basePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        basePaint.setStyle(Paint.Style.FILL);
        basePaint.setColor(barFileColor);
        canvas.drawPath(rightBarPath, basePaint);
        canvas.restore();

        // Undoes the translate and scale from applyResizing, leaving the canvas as onDraw received
        // it.
        canvas.restore();

    }

    // halve the value until it is no more than MAX_VALUES
    public static final int reduceToRange(int value) {
        // Integer halving until the value is 20 or less, e.g. 90 becomes 45, then 22, then 11.
        if (value > MAX_VALUES) {
            return reduceToRange(value / 2);
        }
        return value;
    }

    public void setData(String label, float topValue, float bottomValue,
                        float minValue, float maxValue, boolean showLabels) {
        // TextUtils.isEmpty also covers null, so the label layout never gets null text.
        if (TextUtils.isEmpty(label)) {
            label = "";
        }
        this.label = label;
        this.topValue = topValue;
        this.bottomValue = bottomValue;
        // The bound is first moved one below the value, then down to the next even number; Java's
        // remainder keeps its sign, so odd negatives are caught too. minValue -3.5 gives -4, and
        // minValue 2 gives 1 and then 0.
        int lower = (int) minValue - 1;
        lowerBound = lower % 2 != 0 ? lower - 1 : lower;
        // Moved one above the value, then up to an even number: maxValue 7.2 gives 8 and maxValue
        // 8 gives 10.
        int upperBound = (int) maxValue + 1;
        this.upperBound = upperBound % 2 != 0 ? upperBound + 1 : upperBound;
        this.showLabels = showLabels;
        invalidate();

    }

    public static void applyResizing(Enums.ResizingBehavior resizing,
                                     RectF baseRect, RectF targetRect, RectF resizedRect) {

        // RectF.equals returns false for null, so a null target reaches the second test and the
        // design box is used unscaled.
        if (baseRect.equals(targetRect) || targetRect == null) {
            resizedRect.set(baseRect);
            return;
        }

        if (resizing == Enums.ResizingBehavior.Stretch) {
            resizedRect.set(targetRect);
            return;
        }

        // AspectFit takes the smaller ratio so the whole box fits inside the target, AspectFill
        // the larger so it covers the target, and Center keeps the design size; the result is
        // centered on the target in every mode.
        float xRatio = Math.abs(targetRect.width() / baseRect.width());
        float yRatio = Math.abs(targetRect.height() / baseRect.height());
        float scale = 0.0f;

        switch (resizing) {
            case AspectFit:
                scale = Math.min(xRatio, yRatio);
                break;
            case AspectFill:
                scale = Math.max(xRatio, yRatio);
                break;
            case Center:
                scale = 1.0f;
                break;
            default:
                break;
        }

        // For a 300 by 300 target under AspectFit the scale is 1.03, giving a 150 by 300 rect at
        // (75, 0, 225, 300).
        float newWidth = Math.abs(baseRect.width() * scale);
        float newHeight = Math.abs(baseRect.height() * scale);
        resizedRect.set((targetRect.centerX() - newWidth / 2),
                (targetRect.centerY() - newHeight / 2), (targetRect.centerX() + newWidth / 2),
                (targetRect.centerY() + newHeight / 2));
    }

    /**
     * Returns twice the width, truncated to an int, which is the height the design's 1 to 2
     * proportion needs: 145 gives 290.
     */
    public static int scaleHeight(int width) {
        return (int) (width * 290.0f / 145.0f);
    }

}
