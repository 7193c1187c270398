/*
 * Draws a horizontal distance-spread plot: a filled shape symmetric about a centre line, dots for
 * the data values, red markers with labels for the first and last values, and a red marker with a
 * label for the typical value. setKdePoints turns the upper outline into a closed, mirrored shape
 * and smooths it with CurveInterpolator. setDataPoints records the values and their range, and
 * that range scales the x axis of both the shape and the markers. onDraw then paints background,
 * shape, dots, endpoint markers, typical marker and border in that order, with drawDataLabel
 * handling each endpoint. Label values are converted to yards or kept in metres according to the
 * stored distance unit setting.
 */
package org.melriria.game.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

import org.melriria.game.R;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.SettingsValue;

import unnamed.AppUtils;
import unnamed.CurveInterpolator;
import unnamed.ObjectCache;
import unnamed.PlanarPoint;

/**
 * Custom view for representing kernel distribution estimate plots which cares
 * about density independent pixels to keep sizing behaving properly on all monitors.
 */
public class KdeView extends View {
    /**
     * Running extremes updated by setDataPoints; onDraw uses maxData - minData as the data span
     * that maps onto the drawable width.
     */
    public float maxData = -Float.MAX_VALUE;
    public float minData = Float.MAX_VALUE;
    public Path curvePath = new Path();
    public Path dotPath = new Path();
    public RectF plotBounds = new RectF();
    public Rect textBounds = new Rect();
    public float[] dataPoints;
    public PlanarPoint[] kdePoints;
    public float density = 1.0f;
    public float typicalValue;
    public Paint markerPaint = new Paint(){
        {
            setAntiAlias(true);
            setStyle(Paint.Style.FILL);
        }
    };
    public Paint curvePaint = new Paint(){
        {
            setAntiAlias(true);
            setStyle(Paint.Style.FILL);
            setColor(Color.parseColor("#131313"));
        }
    };
    public Paint linePaint = new Paint(){
        {
            setAntiAlias(true);
            setColor(Color.parseColor("#AF272F"));
            setStyle(Paint.Style.STROKE);
        }
    };
    public Paint outlinePaint = new Paint(){
        {
            setAntiAlias(true);
            setColor(Color.parseColor("#131313"));
            setStyle(Paint.Style.STROKE);
        }
    };
    public Paint backgroundPaint = new Paint(){
        {
            setAntiAlias(true);
            setColor(Color.parseColor("#1E1E1E"));
            setStyle(Paint.Style.FILL);
        }
    };

    public Paint textPaint = new Paint(){
        {
            setAntiAlias(true);
            setStyle(Paint.Style.FILL);
            setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        }
    };

    public static final String TAG = AppUtils.getClassName(KdeView.class);

    public double distanceScale = 1.0d;
    public String unitLabel = "YDS";

    public KdeView(Context context) {
        this(context, null);
    }

    public KdeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KdeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = getResources().getDisplayMetrics().density;

        SettingsValue settings = ObjectCache.loadSettings();
        // In yard mode, distances are multiplied by the yards-per-metre factor before they appear
        // in labels; plotted positions stay unscaled.
        distanceScale = settings.getDistance_uom() == Enums.GolfUnits.YARD ? 1.09361329834d : 1.0d;
        unitLabel = settings.getDistance_uom() == Enums.GolfUnits.YARD ? "YDS" : "M";

        int gridWidthPx = (int)(1.0f * density);
        // Stroke widths follow density but have a floor of 2px for the marker lines and 1px for
        // the border.
        linePaint.setStrokeWidth(gridWidthPx < 2 ? 2 : gridWidthPx);

        textPaint.setTextSize(8.0f * density);

        int borderWidthPx = (int)(1.0f * density);
        outlinePaint.setStrokeWidth(borderWidthPx < 1 ? 1 : borderWidthPx);
    }

    public void setDataPoints(float[] d){
        dataPoints = d;
        for(float dv : dataPoints){
            if(dv > maxData){
                maxData = dv;
            }
            if(dv < minData){
                minData = dv;
            }
        }
    }

    public void setTypical(float typical){
        typicalValue = typical;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // All vertical sizes are dp values scaled by density. At density 2 the centre line is at
        // 50px, the shape reaches up to 30px above and below it, and the plot box spans 36px
        // either way, from 14px to 86px.
        float midY = (15.0f * density) + (density * 10.0f);
        float padding = 10.0f * density;
        // The drawable width leaves padding on both sides plus 2px; a 400px-wide view at density 2
        // gives 356px.
        float width = (float)getWidth() - (padding * 2.0f) -  2.0f;
        float xLength = maxData - minData;
        float yHeight = 15.0f * density;

        float kdeHeight = yHeight + (density * 3.0f);
        float labelDistance = density * 4.0f;
        // Reset here because the typical label later switches this shared text paint to red.
        textPaint.setColor(0xff888888);

        //draw KDE positive/negative interleaved values
        float x,y;
        curvePath.reset();

        plotBounds.left = 1f;
        plotBounds.top = midY - kdeHeight;
        plotBounds.right = getWidth() - 1;
        plotBounds.bottom = midY + kdeHeight;
        canvas.drawRoundRect(plotBounds, 7f, 7f, backgroundPaint);

        if(kdePoints != null) {
            for (int i = 0; i < kdePoints.length; i++) {
                // Shape x is measured from the first outline point and scaled by the data span. It
                // is then clamped to half the padding in from either side, so the outline stays
                // inside the plot box.
                x = (float) (((kdePoints[i].getX() - kdePoints[0].getX()) * width / xLength) + padding);
                if (x < padding / 2.0f) {
                    x = padding / 2.0f;
                } else if (x > width + padding + (padding / 2.0f)) {
                    x = width + padding + (padding / 2.0f);
                }
                // Outline y values are multiplied by yHeight, so values up to 1 in magnitude keep
                // the shape inside the plot box; the mirrored points, with negative y, form the
                // lower half.
                y = (float) (midY - (yHeight * kdePoints[i].getY()));

                if (i == 0) {
                    curvePath.moveTo(x, y);
                } else {
                    // Stop once the outline is back at its starting point
                    if (kdePoints[i].getX() == kdePoints[0].getX() && kdePoints[i].getY() == kdePoints[0].getY()) {
                        break;
                    }
                    curvePath.lineTo(x, y);
                }
            }
            curvePath.close();
            canvas.drawPath(curvePath, curvePaint);
        }

        //extra data points size
        int dotSymbolWidth = 3;

        //draw inner data points
        if(dataPoints == null) return;
        // The first and last values are skipped here because drawDataLabel draws them as red
        // markers. Positions are measured from dataPoints[0], so the first value lands at padding.
        // For example, with values 100 to 200, width 356 and padding 20, a value of 150 sits at 50
        // * 3.56 + 20 = 198px.
        for(int i = 1; i < dataPoints.length - 1; i++){
            x = ((dataPoints[i] - dataPoints[0]) * width / xLength) + padding;
            dotPath.reset();
            markerPaint.setColor(Color.parseColor("#B3FFFFFF"));

            canvas.drawCircle(x, midY, dotSymbolWidth * density, markerPaint);

        }


        //draw first and last data points & labels
        float min = 0f;
        // min and max bound the free space between the two endpoint labels. With a single value
        // they stay at 0 and the drawable width, and no endpoint labels are drawn.
        float max = width;
        if(dataPoints.length > 1){
            min = drawDataLabel(canvas, width, xLength, padding, midY, kdeHeight, labelDistance, 0);
            max = drawDataLabel(canvas, width, xLength, padding, midY, kdeHeight, labelDistance, dataPoints.length - 1);
        }

        //draw typical value
        if(typicalValue != -1.0f) {
            if(dataPoints.length > 1) {
                x = ((typicalValue - dataPoints[0]) * width / xLength) + padding;
            }else{
                // A single value gives no span to scale by, so the marker is centred on the
                // drawable width.
                x = width / 2.0f;
            }

            //red markers for typical
            markerPaint.setColor(Color.RED);
            canvas.drawCircle(x, midY, density * 4, markerPaint);
            canvas.drawLine(x, midY + kdeHeight, x, midY - kdeHeight, linePaint);

            String label = getContext().getString(R.string.clubperformance_kde_typical, typicalValue * distanceScale, unitLabel).toUpperCase(Locale.US);

            textPaint.getTextBounds(label, 0, label.length(), textBounds);
            // Moves the label left by half its width to centre it on the marker.
            x = x - ((textBounds.right - textBounds.left) / 2);

            //draw typical label one row lower if it overlaps one of the endpoint labels, red text, typical
            if(x <= min || x + textBounds.right - textBounds.left >= max){
                y = plotBounds.bottom + (textBounds.bottom - textBounds.top) * 2 + (labelDistance * 2.0f);

                // In the lower row, the label is pushed back inside the view if it would start
                // left of 0 or run past the right edge.
                if(x < 0){
                    x = 0;
                }
                if(x + textBounds.right - textBounds.left > getWidth()){
                    x = getWidth() - textBounds.right - textBounds.left;
                }
            }else{
                y = plotBounds.bottom + (textBounds.bottom - textBounds.top) + labelDistance;
            }

            textPaint.setColor(Color.RED);
            canvas.drawText(label, x, y, textPaint);
        }

        //border
        canvas.drawRoundRect(plotBounds, 8f, 8f, outlinePaint);
    }

    /**
     * Draws the red marker, vertical line and label for dataPoints[i], and returns the edge the
     * typical label must avoid. For i == 0 the short label is drawn at x 0, and its width, which
     * is also its right edge, is returned. Otherwise the long label gets a left position computed
     * from the view width and its text bounds, and that left x is returned.
     */
    public final float drawDataLabel(Canvas canvas, float width, float xLength, float padding, float midY, float kdeHeight, float labelDistance, int i) {
        float x;
        float y;
        float labelX = 0.0f;
        float labelWidth;
        x = ((dataPoints[i] - dataPoints[0]) * width / xLength) + padding;

        //red markers for endpoints
        markerPaint.setColor(Color.RED);
        canvas.drawCircle(x, midY, density * 4, markerPaint);
        canvas.drawLine(x, midY + kdeHeight, x, midY - kdeHeight, linePaint);

        String label;

        // The short and long format strings take their arguments in opposite orders: value then
        // unit for the first point, unit then value for the last.
        if(i == 0){
            label = getContext().getString(R.string.clubperformance_kde_short, dataPoints[i] * distanceScale, unitLabel).toUpperCase(Locale.US);
            textPaint.getTextBounds(label, 0, label.length(), textBounds);
            labelWidth = textBounds.right - textBounds.left;
        }else{
            label = getContext().getString(R.string.clubperformance_kde_long, unitLabel, dataPoints[i] * distanceScale).toUpperCase(Locale.US);
            textPaint.getTextBounds(label, 0, label.length(), textBounds);
            labelX = getWidth() - textBounds.right - textBounds.left;
            labelWidth = 0.0f;
        }

        //draw labels below the points

        y = plotBounds.bottom + (textBounds.bottom - textBounds.top) + labelDistance;
        // Both endpoint labels sit one text height plus labelDistance below the plot box, at the
        // view edges rather than under their markers.
        canvas.drawText(label, labelX, y, textPaint);
        return i == 0 ? labelWidth : labelX;
    }

    public void setKdePoints(PlanarPoint[] points) {
        // Null or empty input is ignored, which keeps any outline already set.
        if(points == null || points.length == 0){
            return;
        }

        PlanarPoint[] pArr = points;
        // Fewer than three points are padded by repeating the last one, so [a] becomes [a, a, a]
        // and [a, b] becomes [a, b, b].
        if(points.length < 3){
            pArr = new PlanarPoint[3];
            int i = points.length - 1 < 0 ? -1 : 0;
            pArr[0] = points[i];
            if(i + 1 <= points.length - 1){
                i++;
            }
            pArr[1] = points[i];
            pArr[2] = points[i + 1 <= points.length - 1 ? i + 1 : i];
        }else{
            pArr = points;
        }

        // Holds the points in order, then again in reverse with y negated, then the first two
        // points once more. Three points a, b, c give a, b, c, c', b', a', a, b, where ' marks a
        // negated y.
        PlanarPoint[] tmpArr = new PlanarPoint[pArr.length * 2 + 2];
        int i = 0;

        while(i < pArr.length){
            tmpArr[i] = pArr[i];
            i++;
        }

        for(int ii = pArr.length - 1; ii >= 0; ii--) {
            tmpArr[i++] = new PlanarPoint(pArr[ii].getX(), -pArr[ii].getY());
        }

        tmpArr[i++] = pArr[0];
        tmpArr[i++] = pArr[1];

        // The mirrored sequence is smoothed before it is stored, and onDraw stops the outline once
        // an interpolated point matches the first one again.
        kdePoints = CurveInterpolator.interpolate(tmpArr, 10);
    }
}
