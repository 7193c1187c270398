/*
 * Builds one row of a club performance list: the outer layout inflates a card, fills in the club
 * name, shot count and a title, and hosts a PerformanceChartView drawn from the same
 * ClubPerformanceItemsModel. The chart maps each shot distance to a horizontal position between
 * the model's short and long distances, marks the median with a red line (and the range ends too
 * when there are several shots), and writes SHORT, LONG and MEDIAN labels under the bar. The model
 * must be set before the chart first draws, and onDraw uses the size captured in onSizeChanged,
 * which is 0 until layout.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import org.melriria.game.R;
import org.melriria.game.data.model.ClubPerformanceItemsModel;
import org.melriria.game.data.model.Enums;

import unnamed.AppUtils;
import unnamed.Logger4;
import unnamed.MathUtils;
import androidx.core.content.ContextCompat;
import unnamed.UnitUtils;
import unnamed.UserSession;

public class ClubPerformanceItemLinearLayout extends LinearLayout {

    public static final String TAG = AppUtils.getClassName(ClubPerformanceItemLinearLayout.class);

    public ClubPerformanceItemLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the card with parentView only for layout parameters (attach is false), then adds it
     * as this layout's child with the chart placed inside the clubperformanceChart container.
     * CLUB_NAMES is indexed by equipment type id minus one, so ids are taken as 1-based; exactly 1
     * shot takes the singular word and any other count, zero included, the plural.
     */
    public ClubPerformanceItemLinearLayout(Context context, String title, ClubPerformanceItemsModel clubPerformance, ViewGroup parentView) {
        super(context);

        LinearLayout convertView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.club_performance_item, parentView, false);
        ViewGroup chartView = (LinearLayout) convertView.findViewById(R.id.clubperformanceChart);

        TextView clubNameShotCount = (TextView) convertView.findViewById(R.id.clubNameShotCount);
        int shotCount = clubPerformance.getShotList().size();
        String strShot = (shotCount == 1 ? context.getString(R.string.shot) : context.getString(R.string.shots)).toLowerCase(Locale.US);

        clubNameShotCount.setText(String.format(Locale.US, "%s, %d %s", UserSession.CLUB_NAMES[MathUtils.toInt(clubPerformance.getEquipmentTypeId()) - 1], shotCount, strShot));
        clubNameShotCount.setTypeface(Typeface.DEFAULT_BOLD);

        TextView clubTypeName = (TextView) convertView.findViewById(R.id.clubTypeName);
        clubTypeName.setText(String.valueOf(title));

        PerformanceChartView performanceChartView = new PerformanceChartView(context);
        performanceChartView.setModel(clubPerformance);
        chartView.addView(performanceChartView);

        addView(convertView);
    }

    /**
     * Only the exact string "yards" gives YDS; every other value gives M, and a null unit throws
     * from the equals call.
     */
    public static String unitSymbolFor(String unit) {
        return unit.equals("yards") ? "YDS" : "M";
    }

    /**
     * Draws the performance bar: the upper half of the view holds a rounded frame with the shot
     * dots, the lower half the distance labels. One shared Paint has its colour, stroke and text
     * size changed step by step through onDraw, so the order of those setters matters.
     */
    public static class PerformanceChartView extends View {

        public ClubPerformanceItemsModel model;
        public final Paint paint = new Paint();
        public final Rect textBounds = new Rect();

        public int viewHeight = 0;
        public int viewWidth = 0;

        public Paint fillPaint, strokePaint;
        public final float density;
        /**
         * Sizes are converted once from dp: padding 5, inset 10, labelGap 15, markerInset 20.
         * Positions are scaled across viewWidth minus markerInset and shifted by inset, so 0 to
         * 100 percent runs from inset to viewWidth minus 10 dp, matching the end markers at inset
         * and viewWidth minus inset.
         */
        public final float padding;
        public final float inset;
        public final float labelGap;
        public final float markerInset;

        public final float dotRadius;
        public final float endRadius;
        public int strokeWidth;

        public PerformanceChartView(Context context) {
            super(context);

            try {
                enableSoftwareLayer(getRootView());
            } catch (Exception e) {
                Logger4.error(getLogTag(), "Handled - DrawView:" + e, e);
            }

            density = getResources().getDisplayMetrics().density;
            padding = UnitUtils.dipToPx(getResources(), 5f);
            inset = UnitUtils.dipToPx(getResources(), 10f);
            labelGap = UnitUtils.dipToPx(getResources(), 15f);
            markerInset = UnitUtils.dipToPx(getResources(), 20f);

            dotRadius = 3 * density;
            endRadius = 4 * density;

            // One dp but never below 2 px: at density 1 the value 1 is raised to 2, at density 3
            // it stays 3.
            strokeWidth = (int) (1 * density);
            if (strokeWidth < 2) strokeWidth = 2;

            int dimStrokeWidth = (int) (1 * density);
            // strokePaint already exists here because instance initializer blocks run before the
            // constructor body; its outline is one dp with a floor of 1 px.
            strokePaint.setStrokeWidth(dimStrokeWidth >= 1 ? dimStrokeWidth : 1.0F);
        }

        public void setModel(ClubPerformanceItemsModel model) {
            this.model = model;
            invalidate();
        }

        {
            fillPaint = new Paint() {
                {
                    setAntiAlias(true);
                    setColor(ContextCompat.getColor(getContext(), R.color.eerie_black));
                    setStyle(Paint.Style.FILL);
                }
            };
        }

        {
            strokePaint = new Paint() {
                {
                    setAntiAlias(true);
                    setColor(ContextCompat.getColor(getContext(), R.color.dark_charcoal));
                    setStyle(Paint.Style.STROKE);
                }
            };
        }

        public final void enableSoftwareLayer(View view) {
            if (!view.isInEditMode()) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Only the top half holds the bar: with a height of 120 px, g, bottom and puttY are
            // all 60, the frame spans y 1 to 59 and dots sit on y 30.
            int top = 0;
            int g = viewHeight / 2, bottom = top + g;
            int puttY = g;

            // A zero span means every shot sits at one distance; each position then falls back to
            // 50 percent, the centre.
            double rangeDist = (model.getLongDist() - model.getShortDist());
            // shot distances are in metres; scale them to yards unless the unit is metres
            double distanceFactor = Enums.GolfUnits.parseString(model.getUnit()) == Enums.GolfUnits.METER ? 1.0 : 1.09361329834;
            String unitSymbol = getUnitSymbol(model.getUnit());

            RectF performanceFrame = new RectF(1, 1, viewWidth - 1, puttY - 1);
            canvas.drawRoundRect(performanceFrame, 7, 7, fillPaint);

            paint.setColor(ContextCompat.getColor(getContext(), R.color.dark_charcoal));
            paint.setStrokeWidth(0);
            // With two or more shots each becomes a small dark dot; with one or none a single
            // larger red dot goes at the centre instead.
            if (model.getShotList().size() > 1) {
                for (int i = 0; i < model.getShotList().size(); i++) {
                    double shot = Double.parseDouble(model.getShotList().get(i).calculated_distance);
                    shot = shot * distanceFactor;
                    // At density 1 with viewWidth 300: short 100, long 200 and a scaled shot of
                    // 150 give 50 percent, then 50 * (300 - 20) / 100 = 140, plus inset 10, so x =
                    // 150.
                    double percentDist = rangeDist == 0 ? 50 : ((shot - model.getShortDist()) * 100) / rangeDist;

                    float x = (((float) percentDist * (viewWidth - markerInset)) / 100);
                    x += inset;

                    canvas.drawCircle(x, (float) puttY / 2, dotRadius, paint);
                }
            } else {
                paint.setColor(ContextCompat.getColor(getContext(), R.color.american_red));
                float x = (viewWidth - markerInset) / 2;
                x += inset;
                canvas.drawCircle(x, (float) puttY / 2, endRadius, paint);
            }

            paint.setStrokeWidth(strokeWidth);
            paint.setTextSize(UnitUtils.spToPxScaled(getContext(), 8));
            paint.setAntiAlias(true);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setColor(ContextCompat.getColor(getContext(), R.color.american_red));

            if (model.getShotList().size() > 1) {
                canvas.drawLine(inset, top, inset, top + bottom, paint);
                canvas.drawCircle(inset, (float) bottom / 2, endRadius, paint);
                canvas.drawLine(viewWidth - inset, top, viewWidth - inset, top + bottom, paint);
                canvas.drawCircle(viewWidth - inset, (float) bottom / 2, endRadius, paint);
            }

            // Stripping ".0" turns a rounded 150.0 into "150 YDS SHORT"; both end labels sit 10 dp
            // below the midpoint, the long one right-aligned by its measured width.
            String shortText = ((model.getShortDistRounded()) + " " + unitSymbol + " SHORT").replace(".0", "");
            paint.setColor(Color.GRAY);
            canvas.drawText(shortText, padding, top + inset + bottom, paint);

            String longText = ("LONG " + model.getLongDistRounded() + " " + unitSymbol).replace(".0", "");
            paint.getTextBounds(longText, 0, longText.length(), textBounds);
            int h1 = textBounds.height();
            canvas.drawText(longText, (viewWidth - textBounds.width() - padding), top + inset + bottom, paint);

            paint.setTextSize(UnitUtils.spToPxScaled(getContext(), 10));

            if (model.getShotList().size() > 1) {
                // Same percent mapping as the dots, so the median line lines up with them; a zero
                // range again centres it.
                float medianPos = (float) (rangeDist == 0 ? 50 : (model.getMedianDist() - model.getShortDist()) * 100 / rangeDist) * (viewWidth - markerInset) / 100;
                float x = inset + medianPos;
                paint.setColor(ContextCompat.getColor(getContext(), R.color.american_red));
                paint.setStrokeWidth(strokeWidth);
                canvas.drawLine(x, top, x, top + bottom, paint);
                canvas.drawCircle(x, (float) bottom / 2, endRadius, paint);

                paint.setColor(ContextCompat.getColor(getContext(), R.color.american_red));
                // The second replace is needed because Float.valueOf brings ".0" back: 152.0
                // becomes "152", then the Float 152.0, printed "152.0", and finally "152".
                String _med = "" + Float.valueOf(String.valueOf(model.getMedianDistRounded()).replace(".0", ""));
                _med = _med.replace(".0", "");
                // The number is measured at 10 sp and the unit at 8 sp, the sizes each is drawn
                // with; adjX is half their combined width, centring the pair on the median line,
                // and the unit starts 4 px after the number.
                paint.getTextBounds(_med, 0, _med.length(), textBounds);
                Rect textBounds1 = new Rect();

                paint.setTextSize(UnitUtils.spToPxScaled(getContext(), 8));
                paint.getTextBounds(unitSymbol, 0, unitSymbol.length(), textBounds1);
                int h = textBounds.height();
                paint.setTextSize(UnitUtils.spToPxScaled(getContext(), 10));

                float adjX = (textBounds.width() + textBounds1.width()) / 2;
                float xMedian = x - adjX;

                canvas.drawText(_med, xMedian, top + labelGap + puttY + h1, paint);
                paint.setTextSize(UnitUtils.spToPxScaled(getContext(), 8));
                adjX = (textBounds.width() + textBounds1.width()) / 2;
                xMedian = x - adjX;
                xMedian += textBounds.width() + 4;
                canvas.drawText(unitSymbol, xMedian, top + labelGap + puttY + h1, paint);

                paint.setTextSize(UnitUtils.spToPxScaled(getContext(), 10));
                paint.getTextBounds("MEDIAN", 0, "MEDIAN".length(), textBounds);
                canvas.drawText("MEDIAN", x - textBounds.width() / 2, top + h + puttY + h1 + UnitUtils.dpToPx(getContext(), 17), paint);
            } else {
                // Single-shot layout: the median line and its labels are centred on the bar's
                // midpoint rather than placed from the range, and no end markers are drawn.
                paint.setColor(ContextCompat.getColor(getContext(), R.color.american_red));
                paint.setStrokeWidth(strokeWidth);
                canvas.drawLine(((viewWidth - markerInset) / 2) + inset, top, ((viewWidth - markerInset) / 2) + inset, top + bottom, paint);

                String _med = "" + Float.valueOf(String.valueOf(model.getMedianDistRounded()).replace(".0", ""));
                _med = _med.replace(".0", "");

                paint.getTextBounds(_med, 0, _med.length(), textBounds);
                Rect textBounds1 = new Rect();

                paint.setTextSize(UnitUtils.spToPxScaled(getContext(), 8));
                paint.getTextBounds(unitSymbol, 0, unitSymbol.length(), textBounds1);
                int h = textBounds.height();
                paint.setTextSize(UnitUtils.spToPxScaled(getContext(), 10));

                float adjX = (textBounds.width() + textBounds1.width()) / 2;
                float xMedian = (((viewWidth - markerInset) / 2) - adjX) + inset;

                canvas.drawText(_med, xMedian, top + labelGap + puttY + h1, paint);

                paint.setTextSize(UnitUtils.spToPxScaled(getContext(), 8));
                adjX = (textBounds.width() + textBounds1.width()) / 2;
                float yMedian = (((viewWidth - markerInset) / 2) - adjX) + inset;
                yMedian += textBounds.width() + 4;
                canvas.drawText(unitSymbol, yMedian, top + labelGap + puttY + h1, paint);

                paint.setTextSize(UnitUtils.spToPxScaled(getContext(), 10));
                paint.getTextBounds("MEDIAN", 0, "MEDIAN".length(), textBounds);
                canvas.drawText("MEDIAN", ((viewWidth - markerInset) / 2) - (textBounds.width() / 2) + inset, top + h + puttY + h1 + UnitUtils.dpToPx(getContext(), 17), paint);
            }

            canvas.drawRoundRect(performanceFrame, 8, 8, strokePaint);
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            viewWidth = w;
            viewHeight = h;
        }
    }

    public static String getLogTag() {
        return TAG;
    }

    public static String getUnitSymbol(String unit) {
        return unitSymbolFor(unit);
    }
}
