/*
 * Draws a horizontally centered row of page dots, filling the one at selectedIndex with the
 * selected color and the rest with the unselected color, optionally ringed by a stroke. Colors and
 * the stroke flag come from XML attributes or from setAttributeColors. onSizeChanged sizes the
 * dots from the view height and, like setNumberOfPages, recomputes startX, which onDraw uses as
 * the left edge of the row.
 */
package org.melriria.game.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.melriria.game.R;
import unnamed.UnitUtils;

public class PaginationIndicatorView extends View {

    public int viewWidth = 0;
    public int contentHeight = 0;
    public int pageCount = 0;
    public int selectedIndex = 0;

    public float dotRadius = 0.0f;
    public float dotSpacing = 0.0f;

    // attributes
    public int selectedColor = Color.WHITE;
    public int unselectedColor = Color.parseColor("#758288");
    public boolean showStroke = false;

    public float startX = 0.0f;
    public float centerY = 1.0f;

    public Paint selectedPaint;
    public Paint unselectedPaint;
    public Paint strokePaint;

    public PaginationIndicatorView(Context context) {
        super(context);
        init(null);
    }

    public PaginationIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PaginationIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public void init(AttributeSet attrs) {
        if (attrs != null) {
            // Attributes are read by position in the styleable: 0 is the unselected color, 1 the
            // selected color and 2 the stroke flag, each falling back to the field's current
            // value.
            TypedArray tArray = getContext().obtainStyledAttributes(attrs, R.styleable.PaginationIndicatorView);
            unselectedColor = tArray.getColor(0, unselectedColor);
            selectedColor = tArray.getColor(1, selectedColor);
            showStroke = tArray.getBoolean(2, showStroke);
            tArray.recycle();
        }

        // These dip sizes only hold until the first onSizeChanged, which replaces radius and
        // spacing with values derived from the height.
        dotRadius = UnitUtils.dipToPx(getResources(), 4f);
        dotSpacing = UnitUtils.dipToPx(getResources(), 17f);
        centerY = UnitUtils.dipToPx(getResources(), 1f); // margin top

        // selected color
        selectedPaint = new Paint() {{
            setAntiAlias(true);
            setColor(selectedColor);
            setStyle(Style.FILL_AND_STROKE);
        }};

        // unselected color
        unselectedPaint = new Paint() {{
            setAntiAlias(true);
            setColor(unselectedColor);
            setStyle(Style.FILL_AND_STROKE);
        }};

        // stroke color (wrapping circles)
        strokePaint = new Paint() {{
            setAntiAlias(true);
            setColor(selectedColor);
            setStyle(Style.STROKE);
            setStrokeWidth(UnitUtils.dipToPx(getResources(), 1f));
        }};
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        // Example at density 1 with h = 10: contentHeight is 8, dotRadius 4 (integer division),
        // dotSpacing 16, so neighbouring dots are separated by a gap of one diameter.
        contentHeight = (int) (h - UnitUtils.dipToPx(getResources(), 2f)); // margin top + bottom
        dotRadius = contentHeight / 2;
        dotSpacing = contentHeight * 2;

        // Recomputed here because startX depends on the width and on the new radius and spacing.
        startX = computeStartX();
    }

    public void setAttributeColors(int selectedColor, int unselectedColor, boolean showStroke) {
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        this.showStroke = showStroke;
        // The paints took their colors when built in init, so they must be updated too or the new
        // colors would not show.
        selectedPaint.setColor(selectedColor);
        unselectedPaint.setColor(unselectedColor);
        strokePaint.setColor(selectedColor);
        invalidate(); // Redraw
    }

    public void setNumberOfPages(int numberOfPages) {
        pageCount = numberOfPages;
        startX = computeStartX();
        invalidate();
    }

    public void setSelected(int selectedPage) {
        // Selection does not move the row, so startX is left alone; an index outside 0 to
        // pageCount - 1 leaves every dot in the unselected color.
        selectedIndex = selectedPage;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) return;

        // With zero pages there are no dots to draw.
        if (pageCount == 0) return;

        // Dot i is centered at startX + dotRadius + i * dotSpacing; when enabled, the stroke is
        // drawn over every dot, selected or not, at the same radius in the selected color.
        for (int i = 0; i < pageCount; i++) {
            // normal circles
            canvas.drawCircle(startX + dotRadius + i * dotSpacing, centerY + dotRadius, dotRadius,
                    (i == selectedIndex ? selectedPaint : unselectedPaint));
            // wrapping circles
            if (showStroke)
                canvas.drawCircle(startX + dotRadius + i * dotSpacing, centerY + dotRadius, dotRadius,
                        strokePaint);
        }
    }

    // Left edge of the centered row of dots
    public final float computeStartX() {
        // With a width of 300, 3 pages, a spacing of 40 and a radius of 10, this gives 150 - 100 /
        // 2 = 100.
        return viewWidth / 2 - ((pageCount - 1) * dotSpacing + 2 * dotRadius) / 2.0f;
    }

}
