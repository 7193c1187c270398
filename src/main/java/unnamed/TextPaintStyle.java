/*
 * Builds anti-aliased Paint objects for marker text from the fixed colour, alignment and weight of
 * each constant, with the size supplied at each call. Every call returns a new Paint, so a caller
 * can change the returned paint without affecting any other caller.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/** Text paints of the map markers: colour, alignment and weight; the size is given per call. */
public enum TextPaintStyle {
    WHITE_CENTER_BOLD(Color.WHITE, Paint.Align.CENTER, true),
    BLACK_CENTER_BOLD(Color.BLACK, Paint.Align.CENTER, true),
    WHITE_LEFT(Color.WHITE, Paint.Align.LEFT, false);

    private final int color;
    private final Paint.Align align;
    private final boolean bold;

    TextPaintStyle(int color, Paint.Align align, boolean bold) {
        this.color = color;
        this.align = align;
        this.bold = bold;
    }

    public final Paint paintForSize(float textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextAlign(align);
        paint.setTextSize(textSize);
        // Only the bold styles set a typeface; the others keep the new Paint's default.
        if (bold) {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return paint;
    }
}
