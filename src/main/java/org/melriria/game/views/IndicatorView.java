/*
 * Draws a page indicator: a row of dotCount grey dots from the top-left corner, then one darker
 * dot for the selected position, which can sit partway between two dots. Callers set the public
 * position fields, and onDraw reads currentPosition, targetPosition and positionOffset together to
 * place the darker dot; the constructors only fix the dot count and the pixel sizes.
 */
package org.melriria.game.views;

import org.melriria.game.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;


public class IndicatorView extends View {
    public int currentPosition = 0;
    public int dotCount;
    public float dotRadius;
    public float dotSpacing;
    /**
     * Fraction of dotSpacing by which the selected dot is pulled away from targetPosition toward
     * currentPosition; onDraw ignores it when the two positions are equal.
     */
    public float positionOffset;
    public Paint dotPaint = new Paint() {
        {
            setColor(Color.parseColor("#bbbbbb"));
            setStyle(Style.FILL_AND_STROKE);
            setAntiAlias(true);
        }
    };
    public Paint selectedPaint = new Paint() {
        {
            setColor(Color.parseColor("#777777"));
            setStyle(Style.FILL_AND_STROKE);
            setAntiAlias(true);
        }
    };
    public int targetPosition = 0;

    public IndicatorView(Context context) {
        super(context);
        this.dotCount = 1;
        // This gives a 3dp radius and a 10dp
        // centre-to-centre spacing, e.g. 6px and 20px at density 2.
        this.dotRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, getResources().getDisplayMetrics());
        this.dotSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, getResources().getDisplayMetrics());
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The first dot is centred at (dotRadius, dotRadius), so it touches the top and left
        // edges, and each later centre is dotSpacing further right.
        float cx = this.dotRadius;
        float cy = this.dotRadius;
        int i = 0;
        while (i < this.dotCount) {
            canvas.drawCircle(cx, cy, this.dotRadius, this.dotPaint);
            cx += this.dotSpacing;
            i++;
        }
        // The darker dot shifts toward currentPosition: right when current is greater, left when
        // it is smaller. At density 2 (6px radius, 20px spacing), with target 2, current 3 and
        // offset 0.25, its centre is 2*20 + 6 + 5 = 51px.
        if (this.currentPosition > this.targetPosition) {
            // The int cast truncates the centre to a whole pixel before drawing.
            canvas.drawCircle((float) ((int) ((((float) this.targetPosition) * this.dotSpacing) + this.dotRadius + (this.dotSpacing * this.positionOffset))), this.dotRadius, this.dotRadius, this.selectedPaint);
        } else if (this.currentPosition < this.targetPosition) {
            canvas.drawCircle((float) ((int) ((((float) this.targetPosition) * this.dotSpacing) + this.dotRadius - (this.dotSpacing * this.positionOffset))), this.dotRadius, this.dotRadius, this.selectedPaint);
        } else {
            canvas.drawCircle((float) ((int) ((((float) this.targetPosition) * this.dotSpacing) + this.dotRadius)), this.dotRadius, this.dotRadius, this.selectedPaint);
        }
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.IndicatorView, 0, 0);
        // Index 0 of the IndicatorView styleable sets the dot count and falls back to 1 when the
        // attribute is absent; recycle releases the TypedArray after the read.
        this.dotCount = a.getInt(0, 1);
        a.recycle();
        this.dotRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, getResources().getDisplayMetrics());
        this.dotSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, getResources().getDisplayMetrics());
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.IndicatorView, 0, 0);
        this.dotCount = a.getInt(0, 1);
        a.recycle();
        this.dotRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, getResources().getDisplayMetrics());
        this.dotSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, getResources().getDisplayMetrics());
    }
}
