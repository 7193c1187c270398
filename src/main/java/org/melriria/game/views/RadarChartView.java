/*
 * Draws an eight-axis radar chart in two layers: a white polygon with dots for axes 0 to 3, then
 * an aqua, translucent polygon with dots for axes 4 to 7, over a thin cross of bars with a diamond
 * at its center. setData turns caller values into signed offsets in axisValues and calls
 * invalidate. onDraw passes chartBounds, computed in onSizeChanged, to drawChart, which uses
 * fitRectInto to fit a fixed 234 by 234 design box into those bounds and scales the canvas, so
 * every shape is laid out in design units around the canvas origin. The one Paint and all Paths
 * and RectFs used come from a single ChartDrawState, and each draw resets and refills them.
 */
package org.melriria.game.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Stack;

import org.melriria.game.data.model.Enums;

import androidx.core.graphics.ColorUtils;

public class RadarChartView extends View {

    /**
     * Created by initState; holds the reusable Paint, Paths and RectFs that drawChart refills on
     * every draw, so the geometry from one frame never carries into the next.
     */
    public RadarChartView.ChartDrawState drawState;

    /**
     * Stays null until onSizeChanged runs; fitRectInto then copies the 234-unit view box instead,
     * so a draw before layout renders at scale 1 with the design origin on the view's top-left
     * corner.
     */
    public RectF chartBounds;

    /**
     * Signed offsets from the chart center in design units: entries 0, 1, 4 and 5 are negative
     * after setData (left or up), the others positive (right or down). initState sets all eight to
     * 10.
     */
    public float[] axisValues;

    /**
     * Index names into axisValues; indices 0 to 3 shape the white layer and 4 to 7 the aqua layer.
     */
    public final int zeroAxis = 0;

    public final int oneAxis = 1;

    public final int twoAxis = 2;

    public final int threeAxis = 3;

    public final int fourAxis = 4;

    public final int fiveAxis = 5;

    public final int sixAxis = 6;

    public final int sevenAxis = 7;


    public RadarChartView(Context context) {
        super(context);
        this.initState();
    }

    public RadarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initState();
    }

    public RadarChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initState();
    }

    /**
     * Called by each constructor so drawState and axisValues are never null when onDraw runs;
     * calling it again discards any values set by setData.
     */
    public final void initState() {
        this.drawState = new RadarChartView.ChartDrawState();
        this.axisValues = new float[]{10, 10, 10, 10, 10, 10, 10, 10};
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // In the layout editor preview nothing is drawn beyond what the base View draws.
        if (this.isInEditMode()) {
            return;
        }

        // AspectFit keeps the square design box square inside chartBounds; since onSizeChanged
        // makes chartBounds square, the fitted rect matches it exactly.
        this.drawChart(canvas, this.chartBounds, Enums.ResizingBehavior.AspectFit);
    }

    /**
     * Draws with a shared Paint that is reset before each shape, so no stroke width, style or
     * color leaks from one shape to the next. The canvas transform is saved first and restored at
     * the very end, which leaves the caller's canvas unchanged.
     */
    public final void drawChart(Canvas canvas, RectF bounds, Enums.ResizingBehavior resizingBehavior) {
        Stack<Matrix> transforms = new Stack<>();
        transforms.push(new Matrix());

        Paint paint = RadarChartView.ChartDrawState.getPaint(drawState);

        // aquaTranslucent keeps aqua's color with alpha 66 of 255, about 26% opacity; dataWhite is
        // the off-white with alpha 150 for the white polygon's fill.
        int aqua = Color.argb(255, 0, 132, 255);
        int aquaTranslucent = Color.argb(66, 0, 132, 255);
        int white = Color.argb(255, 240, 242, 245);
        int dataWhite = ColorUtils.setAlphaComponent(white, 150);

        canvas.save();
        RectF fitRect = RadarChartView.ChartDrawState.getFitRect(drawState);
        // fitRect gets the view box fitted into bounds; the divisors below must match the view
        // box's 234 width and height, or shapes would be scaled wrongly.
        fitRectInto(resizingBehavior, RadarChartView.ChartDrawState.getViewBox(drawState), bounds, fitRect);
        float sx = fitRect.width() / 234f;
        float sy = fitRect.height() / 234f;
        // Moving the origin to fitRect's top-left puts design point (0, 0) there. With bounds from
        // onSizeChanged that corner is the view center, so coordinates from about -117 to 117 span
        // the view. Example: a 300 by 300 rect gives sx = sy = 300 / 234 ≈ 1.282.
        canvas.translate(fitRect.left, fitRect.top);
        canvas.scale(sx, sy);

        RectF pillarBounds = RadarChartView.ChartDrawState.getPillarBounds(drawState);
        // The vertical pillar is 1 unit wide (x from -0.7 to 0.3) and runs from y -116 to 116. It
        // is built as two closed pieces that leave a gap near the center, from about y -5.6 to
        // 5.4, and each inner end tapers to a point at x -0.2.
        pillarBounds.set(-0.7f, -116, 0.3f, 116);
        Path pillarPath = RadarChartView.ChartDrawState.getPillarPath(drawState);
        pillarPath.reset();
        pillarPath.moveTo(0.3f, -116);
        pillarPath.cubicTo(0.3f, -116, 0.3f, -61.67f, 0.3f, -5.6f);
        pillarPath.cubicTo(-0.01f, -5.91f, -0.2f, -6.1f, -0.2f, -6.1f);
        pillarPath.cubicTo(-0.2f, -6.1f, -0.26f, -6.04f, -0.37f, -5.93f);
        pillarPath.cubicTo(-0.46f, -5.84f, -0.57f, -5.73f, -0.7f, -5.6f);
        pillarPath.cubicTo(-0.7f, -61.67f, -0.7f, -116, -0.7f, -116);
        pillarPath.lineTo(0.3f, -116);
        pillarPath.lineTo(0.3f, -116);
        pillarPath.close();
        pillarPath.moveTo(-0.7f, 5.4f);
        pillarPath.cubicTo(-0.39f, 5.71f, -0.2f, 5.9f, -0.2f, 5.9f);
        pillarPath.cubicTo(-0.2f, 5.9f, -0.01f, 5.71f, 0.3f, 5.4f);
        pillarPath.cubicTo(0.3f, 61.55f, 0.3f, 116, 0.3f, 116);
        pillarPath.lineTo(-0.7f, 116);
        pillarPath.cubicTo(-0.7f, 116, -0.7f, 61.55f, -0.7f, 5.4f);
        pillarPath.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(white);
        canvas.drawPath(pillarPath, paint);

        RectF crossBarBounds = RadarChartView.ChartDrawState.getCrossBarBounds(drawState);
        // The horizontal bar is 1 unit tall (y from -0.5 to 0.5) and runs from x -117.5 to 115.5,
        // with a gap near the center from about x -5.8 to 5.2 whose inner ends taper to points at
        // y -0.1.
        crossBarBounds.set(-117.5f, -0.5f, 115.5f, 0.5f);
        Path crossBarPath = RadarChartView.ChartDrawState.getCrossBarPath(drawState);
        crossBarPath.reset();
        crossBarPath.moveTo(115.5f, -0.5f);
        crossBarPath.cubicTo(115.5f, -0.5f, 115.5f, 0.5f, 115.5f, 0.5f);
        crossBarPath.lineTo(5.2f, 0.5f);
        crossBarPath.cubicTo(5.57f, 0.13f, 5.8f, -0.1f, 5.8f, -0.1f);
        crossBarPath.cubicTo(5.8f, -0.1f, 5.65f, -0.25f, 5.4f, -0.5f);
        crossBarPath.lineTo(115.5f, -0.5f);
        crossBarPath.lineTo(115.5f, -0.5f);
        crossBarPath.close();
        crossBarPath.moveTo(-5.8f, -0.5f);
        crossBarPath.cubicTo(-6.05f, -0.25f, -6.2f, -0.1f, -6.2f, -0.1f);
        crossBarPath.cubicTo(-6.2f, -0.1f, -5.97f, 0.13f, -5.6f, 0.5f);
        crossBarPath.lineTo(-117.5f, 0.5f);
        crossBarPath.lineTo(-117.5f, -0.5f);
        crossBarPath.lineTo(-5.8f, -0.5f);
        crossBarPath.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(white);
        canvas.drawPath(crossBarPath, paint);

        canvas.save();
        // The shift of -0.2, -0.1 matches the data polygon's offset. Rotating 45 degrees turns the
        // 20-unit square into a diamond whose corners lie about 14.1 units (10 times the square
        // root of 2) from center along the axes.
        canvas.translate(-0.2f, -0.1f);
        transforms.peek().postTranslate(-0.2f, -0.1f);
        canvas.rotate(45);
        transforms.peek().postRotate(45);
        RectF diamondBounds = RadarChartView.ChartDrawState.getDiamondBounds(drawState);
        diamondBounds.set(-10, -10, 10, 10);
        Path diamondPath = RadarChartView.ChartDrawState.getDiamondPath(drawState);
        diamondPath.reset();
        diamondPath.moveTo(diamondBounds.left, diamondBounds.top);
        diamondPath.lineTo(diamondBounds.right, diamondBounds.top);
        diamondPath.lineTo(diamondBounds.right, diamondBounds.bottom);
        diamondPath.lineTo(diamondBounds.left, diamondBounds.bottom);
        diamondPath.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1f);
        paint.setStrokeMiter(10f);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(white);
        canvas.drawPath(diamondPath, paint);
        // The first restore pairs with the stroke save; the second undoes the translate and
        // rotate, so later shapes use the unrotated frame.
        canvas.restore();
        canvas.restore();

        canvas.save();
        canvas.translate(-0.2f, -0.1f);
        transforms.peek().postTranslate(-0.2f, -0.1f);
        RectF dataBounds = RadarChartView.ChartDrawState.getDataPolygonBounds(drawState);
        dataBounds.set(-87f, -101f, 107f, 68.6f);
        Path dataPolygon = RadarChartView.ChartDrawState.getDataPolygonPath(drawState);
        dataPolygon.reset();
        // Vertices go left along axis 0, down along axis 3, right along axis 2, then up along axis
        // 1, each on a line through the shifted center. Example: axisValues[0] = -60 gives the
        // vertex (-60, 0.6).
        dataPolygon.moveTo(0.0f + this.axisValues[zeroAxis], 0.6f);
        dataPolygon.lineTo(-0.3f, 0.6f + this.axisValues[threeAxis]);
        dataPolygon.lineTo(0 + this.axisValues[twoAxis], 0.6f);
        dataPolygon.lineTo(-0.3f, 0 + this.axisValues[oneAxis]);
        dataPolygon.lineTo(0.0f + this.axisValues[zeroAxis], 0.6f);
        dataPolygon.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(dataWhite);
        // The fill is drawn first and the opaque stroke afterwards, so the outline stays sharp
        // over the half-transparent fill.
        canvas.drawPath(dataPolygon, paint);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1f);
        paint.setStrokeMiter(10f);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(white);
        canvas.drawPath(dataPolygon, paint);
        canvas.restore();
        // Undoes the -0.2, -0.1 shift, so the dots below sit on the unshifted axes.
        canvas.restore();

        RectF axis0DotBounds = RadarChartView.ChartDrawState.getAxis0DotBounds(drawState);
        // The bounds are a 4-unit square centered on the axis value, giving a circle of radius 2.
        // Example: axisValues[0] = -60 gives left -62 and right -58, a dot centered at (-60, 0).
        axis0DotBounds.set(this.axisValues[zeroAxis] - 2.0f, -2.0f, this.axisValues[zeroAxis] - 2.0f + 4.0f, 2.0f);
        Path axis0DotPath = RadarChartView.ChartDrawState.getAxis0DotPath(drawState);
        axis0DotPath.reset();
        axis0DotPath.addOval(axis0DotBounds, Path.Direction.CW);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // Dot fill is pure opaque white and its outline uses the slightly gray white, so each dot
        // reads as a ringed point.
        paint.setColor(0xffffffff);
        canvas.drawPath(axis0DotPath, paint);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1f);
        paint.setStrokeMiter(10f);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(white);
        canvas.drawPath(axis0DotPath, paint);
        canvas.restore();

        RectF axis3DotBounds = RadarChartView.ChartDrawState.getAxis3DotBounds(drawState);
        // Axis 3 is vertical, so its value moves the dot along y at x = 0.
        axis3DotBounds.set(-2f, this.axisValues[threeAxis] - 2.0f, 2.0f, this.axisValues[threeAxis] - 2.0f + 4.0f);
        Path axis3DotPath = RadarChartView.ChartDrawState.getAxis3DotPath(drawState);
        axis3DotPath.reset();
        axis3DotPath.addOval(axis3DotBounds, Path.Direction.CW);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);
        canvas.drawPath(axis3DotPath, paint);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1f);
        paint.setStrokeMiter(10f);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(white);
        canvas.drawPath(axis3DotPath, paint);
        canvas.restore();

        RectF axis1DotBounds = RadarChartView.ChartDrawState.getAxis1DotBounds(drawState);
        // Axis 1 is also vertical; after setData it is negative, so the dot sits above the center.
        axis1DotBounds.set(-2f, this.axisValues[oneAxis] - 2.0f, 2.0f, this.axisValues[oneAxis] - 2.0f + 4.0f);
        Path axis1DotPath = RadarChartView.ChartDrawState.getAxis1DotPath(drawState);
        axis1DotPath.reset();
        axis1DotPath.addOval(axis1DotBounds, Path.Direction.CW);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);
        canvas.drawPath(axis1DotPath, paint);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(white);
        canvas.drawPath(axis1DotPath, paint);
        canvas.restore();

        RectF axis2DotBounds = RadarChartView.ChartDrawState.getAxis2DotBounds(drawState);
        // Axis 2 is horizontal and positive after setData, so the dot sits right of the center.
        axis2DotBounds.set(this.axisValues[twoAxis] - 2.0f, -2.0f, this.axisValues[twoAxis] - 2.0f + 4.0f, 2.0f);
        Path axis2DotPath = RadarChartView.ChartDrawState.getAxis2DotPath(drawState);
        axis2DotPath.reset();
        axis2DotPath.addOval(axis2DotBounds, Path.Direction.CW);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);
        canvas.drawPath(axis2DotPath, paint);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(white);
        canvas.drawPath(axis2DotPath, paint);
        canvas.restore();

        // The aqua layer is drawn after the white one, so it sits on top; its 1-unit left shift
        // applies only until the matching restore.
        canvas.save();
        canvas.translate(-1, 0);
        transforms.peek().postTranslate(-1, 0);
        RectF highlightBounds = RadarChartView.ChartDrawState.getHighlightBounds(drawState);
        highlightBounds.set(-73.5f, -74f, 99, 102f);
        Path highlightLines = RadarChartView.ChartDrawState.getHighlightPath(drawState);
        highlightLines.reset();
        // Vertices go left along axis 4, down along axis 7, right along axis 6, then up along axis
        // 5. The horizontal vertices carry extra offsets of 0.5 and 1 on top of the -1 shift.
        highlightLines.moveTo(0.5f + this.axisValues[fourAxis], 0.5f);
        highlightLines.lineTo(0.5f, 0 + this.axisValues[sevenAxis]);
        highlightLines.lineTo(1 + this.axisValues[sixAxis], 0.5f);
        highlightLines.lineTo(0.5f, 0 + this.axisValues[fiveAxis]);
        highlightLines.lineTo(0.5f + this.axisValues[fourAxis], 0.5f);
        highlightLines.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // The 26% aqua fill lets the white layer beneath show through where the polygons overlap.
        paint.setColor(aquaTranslucent);
        canvas.drawPath(highlightLines, paint);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(aqua);
        canvas.drawPath(highlightLines, paint);
        canvas.restore();
        canvas.restore();

        RectF axis6DotBounds = RadarChartView.ChartDrawState.getAxis6DotBounds(drawState);
        // The aqua-layer dots are drawn after the restore, so they use the unshifted frame and
        // differ from the white dots only in their aqua outline.
        axis6DotBounds.set(this.axisValues[sixAxis] - 2.0f, -2.0f, this.axisValues[sixAxis] - 2.0f + 4.0f, 2.0f);
        Path axis6DotPath = RadarChartView.ChartDrawState.getAxis6DotPath(drawState);
        axis6DotPath.reset();
        axis6DotPath.addOval(axis6DotBounds, Path.Direction.CW);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);
        canvas.drawPath(axis6DotPath, paint);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(aqua);
        canvas.drawPath(axis6DotPath, paint);
        canvas.restore();

        RectF axis4DotBounds = RadarChartView.ChartDrawState.getAxis4DotBounds(drawState);
        // Axis 4 is horizontal and negative after setData, so the dot sits left of the center.
        axis4DotBounds.set(this.axisValues[fourAxis] - 2.0f, -2.0f, this.axisValues[fourAxis] - 2.0f + 4.0f, 2.0f);
        Path axis4DotPath = RadarChartView.ChartDrawState.getAxis4DotPath(drawState);
        axis4DotPath.reset();
        axis4DotPath.addOval(axis4DotBounds, Path.Direction.CW);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);
        canvas.drawPath(axis4DotPath, paint);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(aqua);
        canvas.drawPath(axis4DotPath, paint);
        canvas.restore();

        RectF axis7DotBounds = RadarChartView.ChartDrawState.getAxis7DotBounds(drawState);
        // Axis 7 is vertical and positive after setData, so the dot sits below the center.
        axis7DotBounds.set(-2f, this.axisValues[sevenAxis] - 2.0f, 2.0f, this.axisValues[sevenAxis] - 2.0f + 4.0f);
        Path axis7DotPath = RadarChartView.ChartDrawState.getAxis7DotPath(drawState);
        axis7DotPath.reset();
        axis7DotPath.addOval(axis7DotBounds, Path.Direction.CW);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);
        canvas.drawPath(axis7DotPath, paint);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(aqua);
        canvas.drawPath(axis7DotPath, paint);
        canvas.restore();

        RectF axis5DotBounds = RadarChartView.ChartDrawState.getAxis5DotBounds(drawState);
        // Axis 5 is vertical and negative after setData, so the dot sits above the center; it is
        // the last shape drawn.
        axis5DotBounds.set(-2f, this.axisValues[fiveAxis] - 2.0f, 2.0f, this.axisValues[fiveAxis] - 2.0f + 4.0f);
        Path axis5DotPath = RadarChartView.ChartDrawState.getAxis5DotPath(drawState);
        axis5DotPath.reset();
        axis5DotPath.addOval(axis5DotBounds, Path.Direction.CW);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);
        canvas.drawPath(axis5DotPath, paint);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(aqua);
        canvas.drawPath(axis5DotPath, paint);
        canvas.restore();

        // Pairs with the first save and removes the translate and scale before control returns to
        // onDraw.
        canvas.restore();
    }

    /**
     * Builds chartBounds as a square whose side is the shorter view edge and whose top-left corner
     * is the view center; drawChart centers its drawing on that corner. Example: w = 468, h = 300
     * gives size 300, centerX 84, centerY 0 and bounds (234, 150, 534, 450), with (234, 150) the
     * view center.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int size = (w > h) ? (h) : (w);
        int centerX = (w - size) / 2;
        int centerY = (h - size) / 2;
        this.chartBounds = new RectF(centerX + size / 2,
                centerY + size / 2,
                centerX + size + size / 2,
                centerY + size + size / 2);
    }

    /**
     * Reads values[0] to values[7], so the array needs at least eight entries; they are copied
     * into axisValues, not kept. Values are used as design units, not scaled by maxValue.
     */
    public void setData(float[] values, float maxValue) {
        float ratio = maxValue / 100f;
        // threshold equals 1000 / maxValue and pushes each point out from the center. Example:
        // maxValue 200 gives ratio 2 and threshold 5, so values[2] = 80 becomes 85. A maxValue of
        // 0 makes threshold infinite.
        float threshold = 10f / ratio;

        // Negating axes 0, 1, 4 and 5 sends them left or up, since drawChart adds these offsets to
        // x or y directly; axes 2, 3, 6 and 7 stay positive to go right or down.
        this.axisValues[zeroAxis] = -(values[0] + threshold);
        this.axisValues[oneAxis] = -(values[1] + threshold);
        this.axisValues[twoAxis] = values[2] + threshold;
        this.axisValues[threeAxis] = values[3] + threshold;
        this.axisValues[fourAxis] = -(values[4] + threshold);
        this.axisValues[fiveAxis] = -(values[5] + threshold);
        this.axisValues[sixAxis] = values[6] + threshold;
        this.axisValues[sevenAxis] = values[7] + threshold;

        // Only schedules a redraw; drawChart reads axisValues on the next onDraw.
        invalidate();
    }

    //
    // Helper Methods
    //
    public static void fitRectInto(Enums.ResizingBehavior resizingBehavior, RectF srcRect, RectF dstRect, RectF outRect) {
        // RectF.equals returns false for null, so the null check after it is still reached; both
        // cases copy the source rect unchanged.
        if (srcRect.equals(dstRect) || dstRect == null) {
            outRect.set(srcRect);
            return;
        }

        // Stretch ignores aspect ratio and fills the destination exactly.
        if (resizingBehavior == Enums.ResizingBehavior.Stretch) {
            outRect.set(dstRect);

            return;
        }

        // A value not handled in the switch keeps scale at 0, giving an empty rect at the
        // destination's center.
        float scale = 0;
        float widthRatio = Math.abs(dstRect.width() / srcRect.width());
        float heightRatio = Math.abs(dstRect.height() / srcRect.height());
        // Example: a 234 by 234 source into a 300 by 200 destination gives widthRatio ≈ 1.282 and
        // heightRatio ≈ 0.855. AspectFit picks 0.855 (200 by 200); AspectFill picks 1.282 (300 by
        // 300, spilling past the top and bottom).
        switch (resizingBehavior) {
            case AspectFit:
                scale = Math.min(widthRatio, heightRatio);
                break;
            case AspectFill:
                scale = Math.max(widthRatio, heightRatio);
                break;
            case Center:
                scale = 1f;
                break;
        }

        float newWidth = Math.abs(srcRect.width() * scale);
        float newHeight = Math.abs(srcRect.height() * scale);
        // The scaled rect is always centered on the destination's center, whatever the scale.
        outRect.set(dstRect.centerX() - newWidth / 2,
                dstRect.centerY() - newHeight / 2,
                dstRect.centerX() + newWidth / 2,
                dstRect.centerY() + newHeight / 2);
    }

    /**
     * Holds drawing objects allocated once per view, so drawChart can refill them on every frame
     * instead of creating new ones.
     */
    public static class ChartDrawState {
        public Paint paint;

        public RectF viewBox;

        public RectF fitRect;

        public RectF pillarBounds;

        public Path pillarPath;

        public RectF crossBarBounds;

        public Path crossBarPath;

        public RectF diamondBounds;

        public Path diamondPath;

        public RectF dataPolygonBounds;

        public Path dataPolygonPath;

        public RectF axis0DotBounds;

        public Path axis0DotPath;

        public RectF axis3DotBounds;

        public Path axis3DotPath;

        public RectF axis1DotBounds;

        public Path axis1DotPath;

        public RectF axis2DotBounds;

        public Path axis2DotPath;

        public RectF highlightBounds;

        public Path highlightPath;

        public RectF axis6DotBounds;

        public Path axis6DotPath;

        public RectF axis4DotBounds;

        public Path axis4DotPath;

        public RectF axis7DotBounds;

        public Path axis7DotPath;

        public RectF axis5DotBounds;

        public Path axis5DotPath;

        public ChartDrawState() {
            this.paint = new Paint();

            // The 234 by 234 view box defines the design space; drawChart's scale divisors and
            // shape coordinates assume this size.
            this.viewBox = new RectF(0, 0, 234f, 234);
            this.fitRect = new RectF();

            this.pillarBounds = new RectF();
            this.pillarPath = new Path();
            this.crossBarBounds = new RectF();
            this.crossBarPath = new Path();
            this.diamondBounds = new RectF();
            this.diamondPath = new Path();
            this.dataPolygonBounds = new RectF();
            this.dataPolygonPath = new Path();
            this.axis0DotBounds = new RectF();
            this.axis0DotPath = new Path();
            this.axis3DotBounds = new RectF();
            this.axis3DotPath = new Path();
            this.axis1DotBounds = new RectF();
            this.axis1DotPath = new Path();
            this.axis2DotBounds = new RectF();
            this.axis2DotPath = new Path();
            this.highlightBounds = new RectF();
            this.highlightPath = new Path();
            this.axis6DotBounds = new RectF();
            this.axis6DotPath = new Path();
            this.axis4DotBounds = new RectF();
            this.axis4DotPath = new Path();
            this.axis7DotBounds = new RectF();
            this.axis7DotPath = new Path();
            this.axis5DotBounds = new RectF();
            this.axis5DotPath = new Path();
        }

        // Accessors
        public static Path getHighlightPath(RadarChartView.ChartDrawState state) {
            return state.highlightPath;
        }

        public static RectF getHighlightBounds(RadarChartView.ChartDrawState state) {
            return state.highlightBounds;
        }

        public static RectF getFitRect(RadarChartView.ChartDrawState state) {
            return state.fitRect;
        }

        public static Path getCrossBarPath(RadarChartView.ChartDrawState state) {
            return state.crossBarPath;
        }

        public static RectF getCrossBarBounds(RadarChartView.ChartDrawState state) {
            return state.crossBarBounds;
        }

        public static Path getPillarPath(RadarChartView.ChartDrawState state) {
            return state.pillarPath;
        }

        public static RectF getPillarBounds(RadarChartView.ChartDrawState state) {
            return state.pillarBounds;
        }

        public static RectF getViewBox(RadarChartView.ChartDrawState state) {
            return state.viewBox;
        }

        public static Path getAxis6DotPath(RadarChartView.ChartDrawState state) {
            return state.axis6DotPath;
        }

        public static RectF getAxis6DotBounds(RadarChartView.ChartDrawState state) {
            return state.axis6DotBounds;
        }

        public static Path getAxis2DotPath(RadarChartView.ChartDrawState state) {
            return state.axis2DotPath;
        }

        public static RectF getAxis2DotBounds(RadarChartView.ChartDrawState state) {
            return state.axis2DotBounds;
        }

        public static Path getAxis1DotPath(RadarChartView.ChartDrawState state) {
            return state.axis1DotPath;
        }

        public static RectF getAxis1DotBounds(RadarChartView.ChartDrawState state) {
            return state.axis1DotBounds;
        }

        public static Path getAxis3DotPath(RadarChartView.ChartDrawState state) {
            return state.axis3DotPath;
        }

        public static RectF getAxis3DotBounds(RadarChartView.ChartDrawState state) {
            return state.axis3DotBounds;
        }

        public static Path getAxis4DotPath(RadarChartView.ChartDrawState state) {
            return state.axis4DotPath;
        }

        public static RectF getAxis4DotBounds(RadarChartView.ChartDrawState state) {
            return state.axis4DotBounds;
        }

        public static Path getAxis7DotPath(RadarChartView.ChartDrawState state) {
            return state.axis7DotPath;
        }

        public static RectF getAxis7DotBounds(RadarChartView.ChartDrawState state) {
            return state.axis7DotBounds;
        }

        public static Path getAxis5DotPath(RadarChartView.ChartDrawState state) {
            return state.axis5DotPath;
        }

        public static RectF getAxis5DotBounds(RadarChartView.ChartDrawState state) {
            return state.axis5DotBounds;
        }

        public static Path getAxis0DotPath(RadarChartView.ChartDrawState state) {
            return state.axis0DotPath;
        }

        public static RectF getAxis0DotBounds(RadarChartView.ChartDrawState state) {
            return state.axis0DotBounds;
        }

        /**
         * Returns the same Paint on every call, so all shapes share and reconfigure one object.
         */
        public static Paint getPaint(RadarChartView.ChartDrawState state) {
            return state.paint;
        }

        public static Path getDiamondPath(RadarChartView.ChartDrawState state) {
            return state.diamondPath;
        }

        public static RectF getDiamondBounds(RadarChartView.ChartDrawState state) {
            return state.diamondBounds;
        }

        public static Path getDataPolygonPath(RadarChartView.ChartDrawState state) {
            return state.dataPolygonPath;
        }

        public static RectF getDataPolygonBounds(RadarChartView.ChartDrawState state) {
            return state.dataPolygonBounds;
        }
    }
}
