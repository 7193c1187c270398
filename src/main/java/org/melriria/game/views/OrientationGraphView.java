/*
 * Draws two horizontal or vertical bars, one translucent and one accent-colored, each with a text
 * label, in one of four arrangements chosen by the orientation field. Callers hand in two
 * fractions, plus labels or percent strings built from them, through setData, which stores them
 * and invalidates. onDraw then sends the stored values to the routine for the current orientation,
 * using target rectangles that only onSizeChanged computes. Each routine maps a fixed 270-by-270
 * design box onto its target with fitRect and scales the canvas to match. It then draws filled and
 * stroked rectangles and clipped text layouts, reusing the paints, paths, rectangles and
 * LayoutCache objects held in one DrawState.
 */
package org.melriria.game.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;
import java.util.Stack;

import org.melriria.game.data.model.Enums;

public class OrientationGraphView extends View {
    /**
     * Value for the translucent bar. A value of 1.0 maps to the full bar length, 244 design units
     * in the horizontal layouts and 194.96 in the bottom layout, and nothing clamps it to 0..1.
     */
    public float fraction1;
    /**
     * Value for the accent bar, scaled the same way as fraction1.
     */
    public float fraction2;

    /**
     * Label for fraction2, always measured and drawn with labelPaint.
     */
    public String text2;
    /**
     * Label for fraction1, always measured and drawn with valuePaint.
     */
    public String text1;

    /**
     * Target for the LEFT, CENTER and RIGHT layouts. It stays null until onSizeChanged runs, and
     * fitRect then falls back to the unscaled design box.
     */
    public RectF mainBounds;
    /**
     * Target for the BOTTOM layout, likewise set only in onSizeChanged.
     */
    public RectF bottomBounds;
    
    /**
     * Assigning this field directly does not redraw; setOrientation also invalidates.
     */
    public Orientation orientation = Orientation.CENTER;

    /**
     * Outline color of the accent bar in every layout. labelPaint also copies this value once,
     * when DrawState is built.
     */
    public int strokeColorPrimary = Color.argb(255, 255, 255, 255);
    public int fillColorAccent = Color.argb(255, 255, 167, 5);
    /**
     * Outline of the translucent bar in the LEFT and CENTER layouts.
     */
    public int strokeColorSecondary = Color.argb(255, 255, 255, 255);
    /**
     * Copied into valuePaint when DrawState is constructed, so changing it afterwards does not
     * recolor text1.
     */
    public int textColorPrimary = Color.argb(255, 255, 255, 255);
    /**
     * Alpha 82 of 255 makes the fraction1 bar a translucent white fill.
     */
    public int fillColorSecondary = Color.argb(82, 255, 255, 255);
    /**
     * Outline of the translucent bar in the RIGHT and BOTTOM layouts.
     */
    public int strokeColorTertiary = Color.argb(255, 255, 255, 255);


    /**
     * Holds all drawing objects. It is created in init and reused on every frame.
     */
    public DrawState drawState;

    public OrientationGraphView(Context context) {
        super(context);
        init();
    }

    public OrientationGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OrientationGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    /**
     * Field initializers run before any constructor body, so the color fields already hold their
     * values when DrawState copies two of them into its text paints.
     */
    public final void init() {
        drawState = new DrawState();
        // Both text paints get the same regular typeface, which replaces the default typeface the
        // DrawState constructor leaves on them.
        drawState.getValuePaint().setTypeface(FontTextView.loadTypeface(getContext(), FontTextView.FontType.ROBOTO_REGULAR));
        drawState.getLabelPaint().setTypeface(FontTextView.loadTypeface(getContext(), FontTextView.FontType.ROBOTO_REGULAR));
        

        // Zero fractions and empty labels let an onDraw before any setData call draw zero-length
        // bars and empty labels instead of failing.
        fraction1 = 0;
        fraction2 = 0;

        text2 = "";
        text1 = "";
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The three horizontal layouts use AspectFill, so the design box covers mainBounds and may
        // extend past it. BOTTOM uses AspectFit, so the whole box fits inside bottomBounds.
        switch (orientation) {
            case LEFT:
                drawLeft(canvas, mainBounds, Enums.ResizingBehavior.AspectFill, fraction1, fraction2, text1, text2);
                break;
            case CENTER:
                drawCenter(canvas, mainBounds, Enums.ResizingBehavior.AspectFill, fraction1, fraction2, text1, text2);
                break;
            case RIGHT:
                drawRight(canvas, mainBounds, Enums.ResizingBehavior.AspectFill, fraction1, fraction2, text1, text2);
                break;
            case BOTTOM:
                drawBottom(canvas, bottomBounds, Enums.ResizingBehavior.AspectFit, fraction1, fraction2, text1, text2);
                break;
        }

    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // Integer division sets the offsets. For a 400x240 view, mainBounds becomes
        // (200,30,600,270), a view-sized rectangle shifted right by half the width and down by an
        // eighth of the height. bottomBounds becomes (0,-30,400,210), shifted up by an eighth.
        mainBounds = new RectF(width / 2, height / 8, width / 2 + width, height / 8 + height);
        bottomBounds = new RectF(0, -height / 8, width, -height / 8 + height);
    }

    /**
     * The percent text comes from truncating value*100 toward zero, so 0.456 becomes "45%". The
     * array needs at least two entries. Locale.US keeps the digits ASCII.
     */
    public void setData(float[] floatData) {
        setData(floatData, new String[] {
                String.format(Locale.US, "%d%%", (int) (floatData[0] * 100)),
                String.format(Locale.US, "%d%%", (int) (floatData[1] * 100))
        });
    }

    /**
     * The invalidate call makes the new layout appear on the next frame.
     */
    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        invalidate();
    }

    /**
     * Only the first two entries of each array are read, and shorter arrays throw. These labels
     * replace the percent strings, so they need not match the fractions.
     */
    public void setData(float[] floatData, String[] strings) {
        fraction1 = floatData[0];
        fraction2 = floatData[1];

        text1 = strings[0];
        text2 = strings[1];

        invalidate();
    }

    /**
     * Read by DrawState to seed labelPaint's color.
     */
    public static int getStrokeColor(OrientationGraphView view) {
        return view.strokeColorPrimary;
    }

    /**
     * Read by DrawState to seed valuePaint's color.
     */
    public static int getTextColor(OrientationGraphView view) {
        return view.textColorPrimary;
    }

    public enum Orientation {
        LEFT, CENTER, RIGHT, BOTTOM;
    }
    /**
     * Draws two bars whose right edges stay at design x 122.5 and which grow leftward. Each local
     * frame is rotated 180 degrees, so a rectangle from -122 to -122+w maps to 122.5-w through
     * 122.5. The translucent bar covers y 64.5 to 118.5 and the accent bar y 0.5 to 54.5. Every
     * save has a matching restore, so the canvas matrix and clip return to their entry state.
     */
    public final void drawLeft(Canvas canvas, RectF rect, Enums.ResizingBehavior resizing, float value1, float value2, String text1, String text2) {
        Stack<Matrix> matrixStack = new Stack<>();
        matrixStack.push(new Matrix());
        Paint paint = drawState.getPaint();
        // Full bar length in design units, used as a length and not an angle.
        float shapeAngle = 244;
        float fillStrokeWidth = shapeAngle * value1;
        // If the value is above 0.24, the label starts 9.5 units inside the bar's free end.
        // Otherwise its right edge sits 10.5 units beyond that end. At 0.5 the bar spans 0.5 to
        // 122.5 and the label starts at 127+(-122+5)=10. At 0.1 the bar starts at 98.1 and the
        // label ends at 127-24.4-15=87.6.
        float fillLeftMargin = -shapeAngle * value1 + (value1 > 0.24F ? 5 : -15 - drawState.getValuePaint().measureText(text1));
        float fillStrokeWidth2 = shapeAngle * value2;
        float fillLeftMargin2 = -shapeAngle * value2 + (value2 > 0.24F ? 5 : -15 - drawState.getLabelPaint().measureText(text2));

        canvas.save();
        RectF path = drawState.getFillRect();
        fitRect(resizing, drawState.getBaseRect(), rect, path);
        canvas.translate(path.left, path.top);
        // The divisor 270 matches baseRect's size, so after this scale every coordinate below is
        // in design units, text size included.
        canvas.scale(path.width() / 270, path.height() / 270);

        canvas.save();
        // Translating before rotating places the rotation pivot at (0.5,91.5), which makes the
        // bar's fixed edge land at x 122.5.
        canvas.translate(0.5F, 91.5F);
        matrixStack.peek().postTranslate(0.5F, 91.5F);
        canvas.rotate(-180);
        matrixStack.peek().postRotate(-180);
        RectF fillRect = drawState.getStrokeRect();

        // With w=244*value1, a value of 0 gives an empty rectangle and negative values flip it
        // past the fixed edge.
        fillRect.set(-122, -27, -122 + fillStrokeWidth, 27);
        Path fillPath = drawState.getFillPath();
        fillPath.reset();
        fillPath.moveTo(fillRect.left, fillRect.top);
        fillPath.lineTo(fillRect.right, fillRect.top);
        fillPath.lineTo(fillRect.right, fillRect.bottom);
        fillPath.lineTo(fillRect.left, fillRect.bottom);
        fillPath.close();

        // The shared Paint is reset before each use, so fill settings cannot leak into the stroke
        // pass or into the next shape.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColorSecondary);
        canvas.drawPath(fillPath, paint);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        paint.setStrokeMiter(10);

        canvas.save();
        Paint strokePaint = paint;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColorSecondary);
        canvas.drawPath(fillPath, strokePaint);
        canvas.restore();

        canvas.restore();
        canvas.save();
        // Label frame for the translucent bar. Local y 0 to 21 becomes design y 82 to 103, inside
        // that bar's rows.
        canvas.translate(127.0F, 82.0F);
        matrixStack.peek().postTranslate(127.0F, 82.0F);
        RectF labelRect = drawState.getLabelRect();

        // The rectangle is exactly as wide as the measured text, so the layout width and the clip
        // both hug the label.
        labelRect.set(fillLeftMargin, 0, fillLeftMargin + drawState.getValuePaint().measureText(text1), 21);
        // Each text uses its own cache, so drawing both labels every frame does not make one
        // layout evict the other.
        Layout valueLayout = drawState.getLabelLayoutCache().obtainLayout((int) labelRect.width(), Layout.Alignment.ALIGN_OPPOSITE, text1, drawState.getValuePaint());
        canvas.save();
        canvas.clipRect(labelRect);
        // Centers the layout vertically inside the 21-unit row.
        canvas.translate(labelRect.left, labelRect.top + (labelRect.height() - valueLayout.getHeight()) / 2);
        valueLayout.draw(canvas);

        canvas.restore();
        canvas.restore();
        canvas.save();
        // Same rotated frame as above, lowered to y 27.5, so the accent bar spans design y 0.5 to
        // 54.5.
        canvas.translate(0.5F, 27.5F);
        matrixStack.peek().postTranslate(0.5F, 27.5F);
        canvas.rotate(-180);
        matrixStack.peek().postRotate(-180);
        RectF path2Rect = drawState.getAccentRect();

        path2Rect.set(-122, -27, -122 + fillStrokeWidth2, 27);
        Path accentPath = drawState.getAccentPath();
        accentPath.reset();
        accentPath.moveTo(path2Rect.left, path2Rect.top);
        accentPath.lineTo(path2Rect.right, path2Rect.top);
        accentPath.lineTo(path2Rect.right, path2Rect.bottom);
        accentPath.lineTo(path2Rect.left, path2Rect.bottom);
        accentPath.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColorAccent);
        canvas.drawPath(accentPath, paint);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        paint.setStrokeMiter(10);

        canvas.save();
        Paint strokePaint2 = paint;
        strokePaint2.setStyle(Paint.Style.STROKE);
        strokePaint2.setColor(strokeColorPrimary);
        canvas.drawPath(accentPath, strokePaint2);
        canvas.restore();

        canvas.restore();
        canvas.save();
        canvas.translate(127.0F, 28.5F);
        matrixStack.peek().postTranslate(127.0F, 28.5F);
        RectF bottomLabelRect = drawState.getBottomLabelRect();

        // The row from -10.5 to 10.5 around y 28.5 puts this label at design y 18 to 39, inside
        // the accent bar.
        bottomLabelRect.set(fillLeftMargin2, -10.5F, fillLeftMargin2 + drawState.getLabelPaint().measureText(text2), 10.5F);
        Layout bottomLabelLayout = drawState.getValueLayoutCache().obtainLayout((int) bottomLabelRect.width(), Layout.Alignment.ALIGN_OPPOSITE, text2, drawState.getLabelPaint());
        canvas.save();
        canvas.clipRect(bottomLabelRect);
        canvas.translate(bottomLabelRect.left, bottomLabelRect.top + (bottomLabelRect.height() - bottomLabelLayout.getHeight()) / 2);
        bottomLabelLayout.draw(canvas);

        canvas.restore();
        canvas.restore();
        canvas.restore();
    }
    /**
     * Mirror of drawLeft without rotation. Both bars start at design x -121.5 (the -4.5/-117 and
     * -3.5/-118 pairs) and grow rightward by 244*value. Labels use a frame at x 72.3, and their
     * offsets subtract 245.
     */
    public final void drawRight(Canvas canvas, RectF rect, Enums.ResizingBehavior resizing, float value1, float value2, String text1, String text2) {
        Stack<Matrix> matrixStack = new Stack<>();
        matrixStack.push(new Matrix());
        Paint paint = drawState.getPaint();
        float shapeAngle = 244;
        float fillStrokeWidth = shapeAngle * value2;
        // Offset of the fraction2 label from the -245 base. It equals the bar length above 0.24,
        // and below that the measured label width plus 35 is added to push it further right.
        float fillLeftMargin = value2 > 0.24F ? fillStrokeWidth : fillStrokeWidth + drawState.getLabelPaint().measureText(text2) + 35;
        float fillStrokeWidth2 = shapeAngle * value1;
        float fillLeftMargin2 = value1 > 0.24F ? fillStrokeWidth2 : fillStrokeWidth2 + drawState.getValuePaint().measureText(text1) + 35;
        canvas.save();
        RectF fillRect = drawState.getFillRect();
        fitRect(resizing, drawState.getBaseRect(), rect, fillRect);
        canvas.translate(fillRect.left, fillRect.top);
        canvas.scale(fillRect.width() / 270, fillRect.height() / 270);
        canvas.save();
        // The translucent bar occupies design y 65.5 to 119.5.
        canvas.translate(-4.5F, 65.5F);
        matrixStack.peek().postTranslate(-4.5F, 65.5F);
        RectF fillRect2 = drawState.getStrokeRect();

        fillRect2.set(-117, 0, -117 + fillStrokeWidth2, 54);
        Path fillPath = drawState.getFillPath();
        fillPath.reset();
        fillPath.moveTo(fillRect2.left, fillRect2.top);
        fillPath.lineTo(fillRect2.right, fillRect2.top);
        fillPath.lineTo(fillRect2.right, fillRect2.bottom);
        fillPath.lineTo(fillRect2.left, fillRect2.bottom);
        fillPath.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColorSecondary);
        canvas.drawPath(fillPath, paint);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        paint.setStrokeMiter(10);

        canvas.save();
        Paint strokePaint = paint;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColorTertiary);
        canvas.drawPath(fillPath, strokePaint);
        canvas.restore();

        canvas.restore();
        canvas.save();
        canvas.translate(72.3F, 82.0F);
        matrixStack.peek().postTranslate(72.3F, 82.0F);
        RectF labelRect = drawState.getLabelRect();

        // In design units the label starts at 72.3-245+offset. With value 0.5 and a 30-unit label
        // it starts at -50.7, inside the bar ending at 0.5. With value 0.1 it starts at -83.3,
        // past the bar end at -97.1.
        labelRect.set(-245 + fillLeftMargin2, 0, -245 + fillLeftMargin2 + drawState.getValuePaint().measureText(text1), 21);
        Layout valueLayout = drawState.getLabelLayoutCache().obtainLayout((int) labelRect.width(), Layout.Alignment.ALIGN_OPPOSITE, text1, drawState.getValuePaint());
        canvas.save();
        canvas.clipRect(labelRect);
        canvas.translate(labelRect.left, labelRect.top + (labelRect.height() - valueLayout.getHeight()) / 2);
        valueLayout.draw(canvas);

        canvas.restore();
        canvas.restore();
        canvas.save();
        // The accent bar occupies design y 0.5 to 54.5.
        canvas.translate(-3.5F, 0.5F);
        matrixStack.peek().postTranslate(-3.5F, 0.5F);
        RectF fillRect3 = drawState.getAccentRect();

        fillRect3.set(-118, 0, -118 + fillStrokeWidth, 54);
        Path accentPath = drawState.getAccentPath();
        accentPath.reset();
        accentPath.moveTo(fillRect3.left, fillRect3.top);
        accentPath.lineTo(fillRect3.right, fillRect3.top);
        accentPath.lineTo(fillRect3.right, fillRect3.bottom);
        accentPath.lineTo(fillRect3.left, fillRect3.bottom);
        accentPath.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColorAccent);
        canvas.drawPath(accentPath, paint);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        paint.setStrokeMiter(10);

        canvas.save();
        Paint strokePaint2 = paint;
        strokePaint2.setStyle(Paint.Style.STROKE);
        strokePaint2.setColor(strokeColorPrimary);
        canvas.drawPath(accentPath, strokePaint2);
        canvas.restore();

        canvas.restore();
        canvas.save();
        canvas.translate(72.3F, 17.0F);
        matrixStack.peek().postTranslate(72.3F, 17.0F);
        RectF bottomLabelRect = drawState.getBottomLabelRect();

        // Placed like the text1 label but in the accent row, at design y 17 to 38.
        bottomLabelRect.set(-245 + fillLeftMargin, 0, -245 + fillLeftMargin + drawState.getLabelPaint().measureText(text2), 21);
        Layout bottomLabelLayout = drawState.getValueLayoutCache().obtainLayout((int) bottomLabelRect.width(), Layout.Alignment.ALIGN_OPPOSITE, text2, drawState.getLabelPaint());
        canvas.save();
        canvas.clipRect(bottomLabelRect);
        canvas.translate(bottomLabelRect.left, bottomLabelRect.top + (bottomLabelRect.height() - bottomLabelLayout.getHeight()) / 2);
        bottomLabelLayout.draw(canvas);

        canvas.restore();
        canvas.restore();
        canvas.restore();
    }
    /**
     * Draws both bars around design x -1.5 so they grow in both directions. Each covers -1.5-120v
     * to -1.5+124v, so equal values give equal spans. Both labels are centered on x 0 in design
     * space whatever the bar lengths.
     */
    public final void drawCenter(Canvas canvas, RectF rect, Enums.ResizingBehavior resizing, float value1, float value2, String text1, String text2) {
        Stack<Matrix> matrixStack = new Stack<>();
        matrixStack.push(new Matrix());
        Paint paint = drawState.getPaint();
        float fillStrokeWidth = 244 * value1;
        float fillLeftMargin = 244 * value2;
        // Left offset of the accent bar, which equals -120*value2.
        float fillTopMargin = 124 * value2 - 244 * value2;
        canvas.save();
        RectF baseRect = drawState.getFillRect();
        fitRect(resizing, drawState.getBaseRect(), rect, baseRect);
        canvas.translate(baseRect.left, baseRect.top);
        canvas.scale(baseRect.width() / 270, baseRect.height() / 270);
        canvas.save();
        canvas.translate(-4.5F, 65.5F);
        matrixStack.peek().postTranslate(-4.5F, 65.5F);
        RectF fillRect = drawState.getStrokeRect();

        // The left edge 3-120*value1 plus width 244*value1 puts the right edge at 3+124*value1. At
        // value1=1 the bar spans -121.5 to 122.5 after the -4.5 shift.
        fillRect.set(124.0F * value1 - fillStrokeWidth + 3.0F, 0, (124.0F * value1 - fillStrokeWidth + 3.0F) + fillStrokeWidth, 54);
        Path fillPath = drawState.getFillPath();
        fillPath.reset();
        fillPath.moveTo(fillRect.left, fillRect.top);
        fillPath.lineTo(fillRect.right, fillRect.top);
        fillPath.lineTo(fillRect.right, fillRect.bottom);
        fillPath.lineTo(fillRect.left, fillRect.bottom);
        fillPath.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColorSecondary);
        canvas.drawPath(fillPath, paint);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        paint.setStrokeMiter(10);

        canvas.save();
        Paint strokePaint = paint;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColorSecondary);
        canvas.drawPath(fillPath, strokePaint);
        canvas.restore();

        canvas.restore();
        float measureText = drawState.getValuePaint().measureText(text1);
        RectF labelRect = drawState.getLabelRect();

        // Centered on x 0 in design space, not in the bar frame, because the frame was already
        // restored. The row is y 82 to 103.
        labelRect.set(-measureText / 2, 82.0F, measureText / 2, 103.0F);

        Layout valueLayout = drawState.getLabelLayoutCache().obtainLayout((int) labelRect.width(), Layout.Alignment.ALIGN_OPPOSITE, text1, drawState.getValuePaint());
        canvas.save();
        canvas.clipRect(labelRect);
        canvas.translate(labelRect.left, labelRect.top + (labelRect.height() - valueLayout.getHeight()) / 2);
        valueLayout.draw(canvas);

        canvas.restore();
        canvas.save();
        canvas.translate(-3.5F, 0.48F);
        matrixStack.peek().postTranslate(-3.5F, 0.48F);
        RectF fillRect2 = drawState.getAccentRect();

        // Same span formula as the translucent bar. The +2 and the -3.5 translation cancel the +3
        // and -4.5 used there.
        fillRect2.set(fillTopMargin + 2.0F, 0, (fillTopMargin + 2.0F) + fillLeftMargin, 54);
        Path accentPath = drawState.getAccentPath();
        accentPath.reset();
        accentPath.moveTo(fillRect2.left, fillRect2.top);
        accentPath.lineTo(fillRect2.right, fillRect2.top);
        accentPath.lineTo(fillRect2.right, fillRect2.bottom);
        accentPath.lineTo(fillRect2.left, fillRect2.bottom);
        accentPath.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColorAccent);
        canvas.drawPath(accentPath, paint);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        paint.setStrokeMiter(10);

        canvas.save();
        Paint strokePaint2 = paint;
        strokePaint2.setStyle(Paint.Style.STROKE);
        strokePaint2.setColor(strokeColorPrimary);
        canvas.drawPath(accentPath, strokePaint2);
        canvas.restore();

        canvas.restore();
        float measureText2 = drawState.getLabelPaint().measureText(text2);
        RectF bottomLabelRect = drawState.getBottomLabelRect();

        // The text2 row sits at design y 17 to 38, centered on x 0.
        bottomLabelRect.set(-measureText2 / 2, 17.0F, measureText2 / 2, 38.0F);

        Layout bottomLabelLayout = drawState.getValueLayoutCache().obtainLayout((int) bottomLabelRect.width(), Layout.Alignment.ALIGN_OPPOSITE, text2, drawState.getLabelPaint());
        canvas.save();
        canvas.clipRect(bottomLabelRect);
        canvas.translate(bottomLabelRect.left, bottomLabelRect.top + (bottomLabelRect.height() - bottomLabelLayout.getHeight()) / 2);
        bottomLabelLayout.draw(canvas);

        canvas.restore();
        canvas.restore();
    }
    /**
     * Vertical variant. Both bars stand on design y 230 and rise by 194.96*value. The translucent
     * bar covers x 141.5 to 193.5 and the accent bar x 78.5 to 130.5. Labels are laid out in a
     * fixed 52-unit width, centered, and drawn at the top of their clip instead of centered
     * vertically.
     */
    public final void drawBottom(Canvas canvas, RectF rect, Enums.ResizingBehavior resizing, float value1, float value2, String text1, String text2) {
        Stack<Matrix> matrixStack = new Stack<>();
        matrixStack.push(new Matrix());
        Paint paint = drawState.getPaint();
        float accentHeight = 194.96F * value2;
        float fillStrokeHeight = 194.96F * value1;
        canvas.save();
        RectF fillRect = drawState.getFillRect();
        fitRect(resizing, drawState.getBaseRect(), rect, fillRect);
        canvas.translate(fillRect.left, fillRect.top);
        canvas.scale(fillRect.width() / 270, fillRect.height() / 270);
        RectF fillRect2 = drawState.getBottomRect();

        // A value of 0 gives zero height at the baseline. A value of 1 reaches y 35.04.
        fillRect2.set(141.5F, 230 - fillStrokeHeight, 193.5F, 230);

        Path accentPath = drawState.getBottomPath();
        accentPath.reset();
        accentPath.moveTo(fillRect2.left, fillRect2.top);
        accentPath.lineTo(fillRect2.right, fillRect2.top);
        accentPath.lineTo(fillRect2.right, fillRect2.bottom);
        accentPath.lineTo(fillRect2.left, fillRect2.bottom);
        accentPath.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        
        paint.setColor(fillColorSecondary);
        canvas.drawPath(accentPath, paint);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        paint.setStrokeMiter(10);

        canvas.save();
        Paint strokePaint = paint;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColorTertiary);
        canvas.drawPath(accentPath, strokePaint);
        canvas.restore();

        // The layout is built before its position is known, because the position below depends on
        // its height.
        Layout fillLayout = drawState.getLabelLayoutCache().obtainLayout(52, Layout.Alignment.ALIGN_CENTER, text1, drawState.getValuePaint());
        RectF fillRect3 = drawState.getLabelRect();

        // Above 0.24 the label's top sits 10 units below the bar top, inside the bar. Otherwise
        // the label's bottom sits 10 units above the bar top. At 0.5 the bar top is 132.52 and the
        // label top 142.52. At 0.1 with a 17-unit layout, the bar top is 210.504 and the label
        // spans 183.504 to 200.504.
        float fillHeightValue = (value1 > 0.24f ? fillStrokeHeight : fillStrokeHeight + fillLayout.getHeight() + 20F);


        fillRect3.set(141.5F, 230f - fillHeightValue + 10F, 193.5F, 230f - fillHeightValue +  10 + fillLayout.getHeight());

        canvas.save();
        canvas.clipRect(fillRect3);
        canvas.translate(fillRect3.left, fillRect3.top);
        fillLayout.draw(canvas);

        canvas.restore();
        canvas.save();
        // Shifts only the accent bar's frame, and it is restored before the text2 label, which
        // uses absolute design x 78 to 130.
        canvas.translate(78.5F, 0.0F);

        matrixStack.peek().postTranslate(78.5F, 50.0F);
        RectF fillRect4 = drawState.getStrokeRect();

        // Same baseline and 52-unit width as the translucent bar, offset by the translation.
        fillRect4.set(0.0F, 230 - accentHeight, 52F, 230);

        Path fillPath = drawState.getFillPath();
        fillPath.reset();
        fillPath.moveTo(fillRect4.left, fillRect4.top);
        fillPath.lineTo(fillRect4.right, fillRect4.top);
        fillPath.lineTo(fillRect4.right, fillRect4.bottom);
        fillPath.lineTo(fillRect4.left, fillRect4.bottom);
        fillPath.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColorAccent);
        canvas.drawPath(fillPath, paint);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        paint.setStrokeMiter(10);

        canvas.save();
        Paint strokePaint2 = paint;
        strokePaint2.setStyle(Paint.Style.STROKE);
        strokePaint2.setColor(strokeColorPrimary);
        canvas.drawPath(fillPath, strokePaint2);
        canvas.restore();

        canvas.restore();
        // Sized and placed with the same rule as the text1 label, using accentHeight and this
        // layout's height.
        Layout bottomLabelLayout = drawState.getValueLayoutCache().obtainLayout(52, Layout.Alignment.ALIGN_CENTER, text2, drawState.getLabelPaint());
        RectF bottomLabelRect = drawState.getBottomLabelRect();

        float fillHeightValue2 = (value2 > 0.24f ? accentHeight : accentHeight + bottomLabelLayout.getHeight() + 20F);

        bottomLabelRect.set(78.0F, 230f - fillHeightValue2 + 10F, 78.0F + 52f, 230f - fillHeightValue2 +  10 + bottomLabelLayout.getHeight());

        canvas.save();
        canvas.clipRect(bottomLabelRect);
        canvas.translate(bottomLabelRect.left, bottomLabelRect.top);
        bottomLabelLayout.draw(canvas);
        canvas.restore();
        canvas.restore();
    }

    // Fits sourceRect into outRect according to the resizing behavior and stores the result in resultRect.
    public static void fitRect(Enums.ResizingBehavior resizingBehavior, RectF sourceRect, RectF outRect, RectF resultRect) {
        // A null target is caught by the second test, since RectF.equals returns false for null,
        // and the result is then the source rectangle unchanged.
        if (sourceRect.equals(outRect) || outRect == null) {
            resultRect.set(sourceRect);
        } else if (resizingBehavior == Enums.ResizingBehavior.Stretch) {
            resultRect.set(outRect);
        } else {
            float left;
            float top;
            float noScale = 0.0F;
            if (resizingBehavior == Enums.ResizingBehavior.Center) {
                left = 1.0F;
            } else {
                // Each axis gets its own ratio of target size to source size. The abs calls keep
                // inverted rectangles from giving negative scales.
                left = Math.abs(outRect.width() / sourceRect.width());
            }

            float scaleY;
            if (resizingBehavior == Enums.ResizingBehavior.Center) {
                scaleY = 1.0F;
            } else {
                scaleY = Math.abs(outRect.height() / sourceRect.height());
            }

            // AspectFit takes the smaller ratio, so the whole source fits. AspectFill takes the
            // larger, so the target is covered. For source 270x270 and target (200,30,600,270),
            // the ratios are 1.4815 and 0.8889, which gives a fill of 400x400 and a fit of
            // 240x240.
            switch (resizingBehavior) {
                case AspectFit: {
                    top = Math.min(left, scaleY);
                    break;
                }
                case AspectFill: {
                    top = Math.max(left, scaleY);
                    break;
                }
                case Center: {
                    top = 1.0F;
                    break;
                }
                // Any behavior reaching here gets scale 0, which collapses the result to the
                // target's center point.
                default: {
                    top = noScale;
                    break;
                }
            }

            float width = Math.abs(sourceRect.width() * top);
            float height = Math.abs(sourceRect.height() * top);

            // The scaled size is centered on the target's center. The fill example above becomes
            // (200,-50,600,350), and the fit example becomes (280,30,520,270).
            resultRect.set(outRect.centerX() - width / 2.0F, outRect.centerY() - height / 2.0F, outRect.centerX() + width / 2.0F, outRect.centerY() + height / 2.0F);
        }
    }

    /**
     * Shared drawing objects. Every draw routine overwrites the rectangles and paths it uses and
     * resets the Paint before each use, so their contents mean something only within one draw
     * call.
     */
    public class DrawState {
        public Paint paint;
        public RectF baseRect;
        public RectF fillRect;

        public Path fillPath;
        public RectF strokeRect;

        public Path accentPath;
        public RectF labelRect;

        public RectF bottomRect;
        public Path bottomPath;
        public RectF accentRect;

        public LayoutCache valueLayoutCache;
        public LayoutCache labelLayoutCache;

        public TextPaint labelPaint;
        public TextPaint valuePaint;

        public RectF bottomLabelRect;

        public DrawState() {
            paint = new Paint();
            // The 270-unit design box. Each draw routine also divides by 270 when scaling, so the
            // two must change together.
            baseRect = new RectF(0, 0, 270, 270);

            fillRect = new RectF();
            strokeRect = new RectF();
            fillPath = new Path();

            labelRect = new RectF();
            accentRect = new RectF();
            accentPath = new Path();

            bottomLabelRect = new RectF();
            bottomPath = new Path();
            bottomRect = new RectF();

            // One cache per label text. As used above, labelLayoutCache serves text1 and
            // valueLayoutCache serves text2.
            labelLayoutCache = new LayoutCache();
            valueLayoutCache = new LayoutCache();
            // The double-brace anonymous subclass configures the paint at construction. Its color
            // is copied from textColorPrimary at that moment. Size 14 is in design units, because
            // the canvas is scaled before any text is drawn.
            valuePaint = new TextPaint() {{
                setFlags(Paint.ANTI_ALIAS_FLAG);
                setColor(getTextColor(OrientationGraphView.this));
                setTextSize(14);
            }};

            // Takes its color from strokeColorPrimary at construction. Later changes to that field
            // still recolor the accent outline but not this paint.
            labelPaint = new TextPaint() {{
                setFlags(Paint.ANTI_ALIAS_FLAG);
                setColor(getStrokeColor(OrientationGraphView.this));
                setTextSize(14);
            }};
        }
        public Paint getPaint() {
            return paint;
        }

        public Path getFillPath() {
            return fillPath;
        }

        public RectF getFillRect() {
            return fillRect;
        }

        public RectF getStrokeRect() {
            return strokeRect;
        }

        public RectF getBaseRect() {
            return baseRect;
        }

        public LayoutCache getLabelLayoutCache() {
            return labelLayoutCache;
        }

        public TextPaint getValuePaint() {
            return valuePaint;
        }

        public RectF getLabelRect() {
            return labelRect;
        }

        public LayoutCache getValueLayoutCache() {
            return valueLayoutCache;
        }

        public TextPaint getLabelPaint() {
            return labelPaint;
        }

        public RectF getAccentRect() {
            return accentRect;
        }

        public Path getAccentPath() {
            return accentPath;
        }

        public RectF getBottomLabelRect() {
            return bottomLabelRect;
        }

        public Path getBottomPath() {
            return bottomPath;
        }

        public RectF getBottomRect() {
            return bottomRect;
        }
    }

    // Rebuilds the StaticLayout only when one of its inputs changes.
    public class LayoutCache {
        /**
         * The inputs the cached layout was built with, compared on each request.
         */
        public CharSequence text;
        public StaticLayout layout;
        public Layout.Alignment alignment;
        public int width;
        public TextPaint textPaint;

        /**
         * Returns the stored layout unless a request input differs from the stored one.
         */
        public StaticLayout obtainLayout(int maxWidth, Layout.Alignment alignment, CharSequence text, TextPaint textPaint) {
            // The layout null test comes first, so the stored text and paint are never
            // dereferenced before the first build. A paint is compared with equals, so passing the
            // same instance after changing its size or typeface does not force a rebuild.
            if (layout == null || width != maxWidth || this.alignment != alignment || !this.text.equals(text) || !this.textPaint.equals(textPaint)) {
                width = maxWidth;
                this.alignment = alignment;
                this.text = text;
                this.textPaint = textPaint;

                // Line spacing multiplier 1, no extra spacing and no font padding. Text wider than
                // maxWidth wraps onto further lines, and those add to getHeight.
                layout = new StaticLayout(text, textPaint, maxWidth, alignment, 1f, 0.0F, false);
            }
            return layout;
        }
    }
}
