/*
 * Draws one bar per ChartItem, left to right, in equal-width slots, with a label under each slot.
 * Bar heights are scaled against the largest value, and holes marked empty get a short grey stub
 * instead. setMData and setShifted redraw the chart; getHoleScores reads the same items back as
 * whole numbers keyed by hole.
 */
package org.melriria.game.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.melriria.game.data.model.ChartItem;
import org.melriria.game.data.model.object.MySparseIntArray;

/**
 * A round's holes as bars: each bar's height is the hole's value (its score), labelled with the
 * hole below it. Shifted charts leave room on the left for a second round's bars.
 */
public class GameHistoryCustomBarChart extends View {
    private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint empty = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<ChartItem> items = new ArrayList<>();
    private boolean shifted;

    public GameHistoryCustomBarChart(Context context) {
        this(context, null);
    }

    public GameHistoryCustomBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar.setColor(Color.rgb(0x2E, 0x7D, 0x32));
        empty.setColor(Color.LTGRAY);
        text.setColor(Color.DKGRAY);
        text.setTextAlign(Paint.Align.CENTER);
        // 10 scaled pixels, so the labels follow the user's font size setting.
        text.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        setMinimumHeight((int) (120 * getResources().getDisplayMetrics().density));
    }

    public void setMData(List<ChartItem> data) {
        // Copies the list, so later changes to the caller's list don't reach the chart; null gives
        // an empty chart.
        items = data != null ? new ArrayList<>(data) : new ArrayList<>();
        requestLayout();
        invalidate();
    }

    public void setShifted(boolean shifted) {
        this.shifted = shifted;
        invalidate();
    }

    /** The value shown for each hole, by the hole's sequence number; empty holes are left out. */
    public MySparseIntArray getHoleScores() {
        // Each non-empty item is stored under its sequenceNumber, with mValue rounded to the
        // nearest whole number.
        MySparseIntArray scores = new MySparseIntArray(items.size());
        for (ChartItem item : items) {
            if (!item.isEmpty) {
                scores.put(item.sequenceNumber, Math.round(item.mValue));
            }
        }
        return scores;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items.isEmpty()) {
            return;
        }
        // Starting at 1 avoids dividing by zero when every value is zero or negative. With values
        // 3, 5 and 4 the maximum is 5, so the bar for 4 reaches 80% of the drawing height.
        float max = 1f;
        for (ChartItem item : items) {
            max = Math.max(max, item.mValue);
        }
        // Space for the labels is kept below the bars, at one and a half times the text height.
        float labelHeight = text.getTextSize() * 1.5f;
        // A shifted chart starts its first slot 5% of the width further right.
        float left = getPaddingLeft() + (shifted ? getWidth() * 0.05f : 0f);
        float slot = (getWidth() - left - getPaddingRight()) / items.size();
        float bottom = getHeight() - getPaddingBottom() - labelHeight;
        float top = getPaddingTop();
        for (int i = 0; i < items.size(); i++) {
            ChartItem item = items.get(i);
            float x = left + slot * i;
            // Negative values are drawn as zero height; empty holes get a fixed 5% stub.
            float h = item.isEmpty ? (bottom - top) * 0.05f : (bottom - top) * Math.max(0f, item.mValue) / max;
            // Each bar fills the middle 70% of its slot, leaving a 15% gap on either side.
            canvas.drawRect(x + slot * 0.15f, bottom - h, x + slot * 0.85f, bottom, item.isEmpty ? empty : bar);
            // Uses the hole's sequence number when the item has no label, with the baseline placed
            // 80% of the way down the label space.
            canvas.drawText(item.mLabel != null ? item.mLabel : String.valueOf(item.sequenceNumber), x + slot / 2, bottom + labelHeight * 0.8f, text);
        }
    }
}
