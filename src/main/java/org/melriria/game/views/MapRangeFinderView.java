/*
 * Draws a magnifier lens with a distance bubble above the current touch point, over a bitmap
 * passed to setImageBitmap(Bitmap, MotionEvent). That call builds the shader, matrix and shader
 * paint. updateRange then stores the latest event, realigns the shader to it and computes two
 * distances from the first three markers, and onDraw renders from those fields. Nothing is drawn
 * until both a touch event and a shader paint exist. The Paint fields are static, so all instances
 * share them and each constructor reconfigures them.
 */
package org.melriria.game.views;

import static unnamed.UnitUtils.dipToPx;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.melriria.game.data.model.Enums;

import unnamed.AppUtils;
import unnamed.SphericalUtil;
import unnamed.Logger4;
import unnamed.ObjectCache;

public class MapRangeFinderView extends AppCompatImageView {

    public static final String TAG = AppUtils.makeLogTag(MapRangeFinderView.class);

    /**
     * Vertical lift of the lens, in pixels, set once in initialize.
     */
    public float yOffset;
    public RectF bubbleRect = new RectF();
    public Rect textBounds = new Rect();
    /**
     * Scaled distance from marker 0 to marker 1; drawn below the bubble's divider line.
     */
    public int firstDistance;
    /**
     * Scaled distance from marker 1 to marker 2; drawn above the divider line.
     */
    public int secondDistance;
    public Matrix shaderMatrix;
    public BitmapShader shader;

    /**
     * 1.09361329834 when the settings choose yards, otherwise 1.0; read only at construction, so
     * later settings changes are not picked up.
     */
    public double unitScale;

    /**
     * Its raw screen coordinates, not view-local ones, place both the lens and the shader.
     */
    public MotionEvent touchEvent;

    /**
     * Stays null until a non-null bitmap arrives, and onDraw draws nothing while it is null.
     */
    public Paint shaderPaint;

    public static final Paint ringPaint = new Paint() {
        {
            setColor(Color.WHITE);
            setStyle(Paint.Style.STROKE);
            setAntiAlias(true);
        }
    };

    public static final Paint outlinePaint = new Paint() {
        {
            setColor(Color.parseColor("#444444"));
            setStyle(Paint.Style.STROKE);
            setAntiAlias(true);
        }
    };

    public static final Paint hubPaint = new Paint() {
        {
            setColor(Color.parseColor("#88444444"));
            setStyle(Paint.Style.FILL_AND_STROKE);
            setAntiAlias(true);
        }
    };
    public static final Paint pivotPaint = new Paint() {
        {
            setColor(Color.WHITE);
            setStyle(Paint.Style.FILL_AND_STROKE);
            setAntiAlias(true);
        }
    };
    /**
     * Alignment is set again in each onDraw branch because the two sides of the bubble need
     * opposite alignment.
     */
    public static final Paint labelPaint = new Paint() {
        {
            setColor(Color.BLACK);
            setAntiAlias(true);
            setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            setTextAlign(Align.RIGHT);
        }
    };
    public static final Paint bubblePaint = new Paint() {
        {
            setColor(Color.WHITE);
            setStyle(Paint.Style.FILL_AND_STROKE);
            setAlpha(150);
            setAntiAlias(true);
        }
    };
    public static final Paint tickPaint = new Paint() {
        {
            setColor(Color.parseColor("#999999"));
            setAntiAlias(true);
            setStyle(Paint.Style.FILL_AND_STROKE);
        }
    };

    public MapRangeFinderView(Context context) {
        super(context);
        initialize();
    }

    public MapRangeFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MapRangeFinderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public void updateRange(MotionEvent event, List<LatLng> markers) {
        touchEvent = event;
        // The shader exists only after setImageBitmap received a bitmap; distances are still
        // updated without it.
        if (shaderMatrix != null) {
            shaderMatrix.reset();
            shaderMatrix.postScale(2.0f, 2.0f);
            // The bitmap is drawn at double size and shifted by the touch point. For a touch at
            // (300, 800) with yOffset 540, bitmap pixel (x, y) lands at (2x - 300, 2y - 1340).
            shaderMatrix.postTranslate(-event.getRawX(), -event.getRawY() - yOffset);
            shader.setLocalMatrix(shaderMatrix);
        }
        // markers needs at least three entries. The cast truncates, so in yards a computed 100
        // becomes 109.36 and then 109.
        firstDistance = (int) (SphericalUtil.computeDistanceBetween(markers.get(0), markers.get(1)) * unitScale);
        secondDistance = (int) (SphericalUtil.computeDistanceBetween(markers.get(1), markers.get(2)) * unitScale);
        invalidate();
    }

    public final void initialize() {
        // The lens sits 180dp above the finger so the finger does not cover it. The shader
        // translation applies the same offset.
        yOffset = dipToPx(getResources(), 180);

        Resources res = getResources();

        // Pixel sizes are set here because the static initializers have no Resources to convert
        // dp.
        ringPaint.setStrokeWidth(dipToPx(res, 3.5f));

        outlinePaint.setStrokeWidth(dipToPx(res, 2));
        outlinePaint.setShadowLayer(dipToPx(res, 5), 0, 0, Color.parseColor("#444444"));

        unitScale = ObjectCache.loadSettings().getDistance_uom() == Enums.GolfUnits.YARD ? 1.09361329834 : 1.0;
        labelPaint.setTextSize(dipToPx(res, 24));

        tickPaint.setStrokeWidth(dipToPx(res, 2));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Guards draws that come before setImageBitmap and updateRange have run.
        if (touchEvent == null || shaderPaint == null) {
            Logger4.log(TAG, "onDraw event:" + touchEvent + ", shaderPaint:" + shaderPaint);
            return;
        }

        Resources res = getResources();
        int rx = (int) touchEvent.getRawX();
        int ry = (int) (touchEvent.getRawY() - yOffset);
        // The bubble goes left of the lens when it fits on screen, otherwise right. At density 2
        // with rx = 250, 250 - 200 > 0, so the bubble goes left.
        if (rx - dipToPx(res, 100) > 0) {
            // 100dp wide and 80dp tall, vertically centred on the lens centre.
            bubbleRect.set(rx - dipToPx(res, 100), ry - dipToPx(res, 40), rx, ry + dipToPx(res, 40));

            float radius = dipToPx(res, 25);
            canvas.drawRoundRect(bubbleRect, radius, radius, bubblePaint);

            canvas.drawLine(rx - dipToPx(res, 100), ry, rx, ry, tickPaint);

            labelPaint.setTextAlign(Paint.Align.RIGHT);

            float textXOffset = dipToPx(res, 50);
            float textYOffset = dipToPx(res, 10);
            // Right-aligned at 50dp from centre, so the text ends outside the 45dp lens.
            canvas.drawText(String.valueOf(secondDistance), rx - textXOffset, ry - textYOffset, labelPaint);

            String labelStr = String.valueOf(firstDistance);
            labelPaint.getTextBounds(labelStr, 0, labelStr.length(), textBounds);
            // Adding the text height moves the baseline down so the lower label's top sits about
            // 10dp under the divider.
            canvas.drawText(String.valueOf(firstDistance), rx - textXOffset, ry + textYOffset + textBounds.height(), labelPaint);

        } else {
            bubbleRect.set(rx, ry - dipToPx(res, 40), rx + dipToPx(res, 100), ry + dipToPx(res, 40));

            float radius = dipToPx(res, 25);
            canvas.drawRoundRect(bubbleRect, radius, radius, bubblePaint);

            canvas.drawLine(rx, ry, rx + dipToPx(res, 100), ry, tickPaint);

            // Mirror of the left case: text starts 50dp right of the lens centre.
            labelPaint.setTextAlign(Paint.Align.LEFT);
            float textXOffset = dipToPx(res, 50);
            float textYOffset = dipToPx(res, 10);
            canvas.drawText(String.valueOf(secondDistance), rx + textXOffset, ry - textYOffset, labelPaint);
            String labelStr = String.valueOf(firstDistance);
            labelPaint.getTextBounds(labelStr, 0, labelStr.length(), textBounds);
            canvas.drawText(String.valueOf(firstDistance), rx + textXOffset, ry + textYOffset + textBounds.height(), labelPaint);
        }


        float radius = dipToPx(getResources(), 45);
        // Drawing order matters: magnified fill, shadowed outline, white ring, then hub and pivot
        // on top.
        canvas.drawCircle(rx, ry, radius, shaderPaint);
        canvas.drawCircle(rx, ry, radius, outlinePaint);
        canvas.drawCircle(rx, ry, radius, ringPaint);
        canvas.drawCircle(rx, ry, dipToPx(res, 6), hubPaint);
        canvas.drawCircle(rx, ry, dipToPx(res, 2.5f), pivotPaint);
    }

    public void setImageBitmap(Bitmap bm, MotionEvent event) {
        setImageBitmap(bm);
        // Debug message that is built but never logged
        new StringBuilder().append("bm:").append(bm == null ? "null" : bm.toString());
        // A null bitmap keeps any previous shader and paint.
        if (bm != null) {
            shader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shaderMatrix = new Matrix();
            shaderPaint = new Paint();
            shaderPaint.setShader(shader);
        }
        // Feeds the initial event through this view's touch handling.
        dispatchTouchEvent(event);
    }
}
