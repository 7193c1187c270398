/*
 * Draws a black page backdrop: a 24 by 12 grid area above a text band that takes the bottom fifth
 * of the height, full-height borders at column offsets 2 and 22, and a centered caption in the
 * band. Paints are built once in each constructor. onSizeChanged stores the size that onDraw
 * measures from, and setText stores the caption and requests a redraw.
 */
package org.melriria.game.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import unnamed.UnitUtils;

public class PaginationBackgroundView extends View {

    public String text;
    public int viewWidth;
    public int viewHeight;

    public Paint gridPaint;
    public Paint borderPaint;
    public Paint textPaint;

    public final int columnCount = 24;
    public final int rowCount = 12;

    public LineDirection lineDirection = LineDirection.HORIZONTAL;

    public PaginationBackgroundView(Context context) {
        super(context);
        initPaints();
    }

    public PaginationBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public PaginationBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Called from every constructor; the text size is converted from 18sp, so it follows the
     * user's font scale.
     */
    public final void initPaints() {
        setBackgroundColor(Color.BLACK);

        gridPaint = new Paint() {{
            setAntiAlias(true);
            setStyle(Style.FILL_AND_STROKE);
            setColor(Color.parseColor("#88cccccc"));
        }};

        borderPaint = new Paint() {{
            setAntiAlias(true);
            setStyle(Style.FILL_AND_STROKE);
            setColor(Color.parseColor("#ffcccccc"));
        }};

        textPaint = new Paint() {{
            setTextAlign(Align.CENTER);
            setAntiAlias(true);
            setColor(Color.parseColor("#ff999999"));
            setTextSize(UnitUtils.spToPx(getResources(), 18f));
        }};
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) return;

        // Integer division: for a 600 by 600 view, cellWidth is 25, the text band is 120 tall and
        // cellHeight is (600 - 120) / 12 = 40, so the grid area ends at 480, where the bottom
        // border is drawn.
        int cellWidth = viewWidth / columnCount;
        int textWrapperHeight = viewHeight / 5;
        int cellHeight = (viewHeight - textWrapperHeight) / rowCount;

        // top line (horizontal)
        canvas.drawLine(0, 0, viewWidth, 0, borderPaint);

        // bottom line (horizontal)
        canvas.drawLine(0, viewHeight - textWrapperHeight, viewWidth,
                viewHeight - textWrapperHeight, borderPaint);

        // left border (vertical)
        canvas.drawLine(cellWidth * 2, 0, cellWidth * 2,
                viewHeight, borderPaint);

        // right border (vertical)
        canvas.drawLine(cellWidth * 22, 0, cellWidth * 22,
                viewHeight, borderPaint);

        // grid lines
        switch (lineDirection) {
            case HORIZONTAL:
                // Starts at 1 because the top border already covers y = 0; with cellHeight 40 this
                // draws lines at 40 through 440, and the border at 480 closes the last row.
                for (int i = 1; i < rowCount; i++) {
                    int y = cellHeight * i;
                    canvas.drawLine(0, y, viewWidth, y, gridPaint);
                }
                break;

            case VERTICAL:
                for (int i = 0; i < columnCount; i++) {
                    // Columns 2 and 22 are skipped because the border lines already sit there in
                    // the brighter border paint.
                    if (i == 2 || i == 22) continue;
                    int x = cellWidth * i;
                    canvas.drawLine(x, 0, x, viewHeight - textWrapperHeight, gridPaint);
                }
                break;
        }

        // text
        float textY = (2 * viewHeight - textWrapperHeight) / 2
                - (textPaint.descent() + textPaint.ascent()) / 2.0f;

        // textY is the middle of the text band, (2 * 600 - 120) / 2 = 540 in the example, moved by
        // half of ascent plus descent so the glyphs rather than the baseline are vertically
        // centered; center alignment centers them horizontally on viewWidth / 2.
        canvas.drawText(text, viewWidth / 2, textY, textPaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onDraw sizes everything from these, and both stay 0 until the first size change.
        viewWidth = w;
        viewHeight = h;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setLineDirection(LineDirection value) {
        this.lineDirection = value;
    }

    public enum LineDirection {
        VERTICAL, HORIZONTAL
    }
}
