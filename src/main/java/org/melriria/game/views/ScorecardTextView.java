/*
 * Shows a scorecard entry as text, writing "-" for an empty or zero score, and stores the parsed
 * score and expected score with a highlight flag.
 */
package org.melriria.game.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.AppUtils;
import unnamed.Logger4;
import unnamed.UnitUtils;

public class ScorecardTextView extends TextView {

    public static final String LOG_TAG = AppUtils.getClassName(ScorecardTextView.class);
    /**
     * Static, so all instances share one paint, and each constructor's initPaint overwrites the
     * same stroke width.
     */
    public static final Paint strokePaint = new Paint() {
        {
            this.setColor(Color.parseColor("#cccccc"));
            this.setStyle(Style.STROKE);
            setAntiAlias(true);
        }
    };
    public int expectedScore, score;
    public boolean highlighted;

    public void setValues(String score, String expectedScore
            , boolean highlighted) {
        // Both scores reset to 0 first, so a failed parse leaves 0 in whatever was not yet
        // assigned.
        this.expectedScore = 0;
        this.score = 0;
        this.highlighted = highlighted;

        try {
            if (TextUtils.isEmpty(score) || score.equals("0")) {
                setText("-");
            }
            else {
                setText(score);

                this.score = Integer.valueOf(score);
                // With score "5" and expectedScore null, valueOf throws NumberFormatException
                // here, which is caught below, leaving score 5, expectedScore 0 and the text "5".
                this.expectedScore = Integer.valueOf(expectedScore);

                if (this.score != this.expectedScore) {
                    // A redraw is requested only when the values differ, e.g. "12" against "10".
                    invalidate();
                }
            }
        }
        catch (final Exception e) {
            Logger4.error(LOG_TAG, "Handled - setValues:" + e, e);
        }
    }

    public ScorecardTextView(Context context) {
        super(context);
        initPaint();
    }

    public ScorecardTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ScorecardTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public final void initPaint() {
        strokePaint.setStrokeWidth(UnitUtils.dipToPx(getResources(), 1.5f));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }
}
