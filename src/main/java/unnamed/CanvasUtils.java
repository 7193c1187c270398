package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

/** Text drawing for the marketing screens: wrapped text, and one line shrunk to a width. */
public final class CanvasUtils {

    private CanvasUtils() {
    }

    /**
     * Draws text wrapped to width with its top left at (x, y). The arguments after y are the text
     * range, alignment, line spacing, padding, ellipsis and line limits; 0 or null takes the plain
     * value (the whole text, left aligned, single spacing, no limit).
     */
    public static void drawMultilineText(Canvas canvas, CharSequence text, TextPaint paint, int width, float x, float y,
                                         int start, int end, Layout.Alignment alignment, float spacingMultiplier, float spacingAdd,
                                         boolean includePad, int ellipsizedWidth, TextUtils.TruncateAt ellipsize, int maxLines,
                                         int breakStrategy, int defaultsMask, Object marker) {
        int to = end > start ? end : text.length();
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, start, to, paint, Math.max(1, width))
                .setAlignment(alignment == null ? Layout.Alignment.ALIGN_NORMAL : alignment)
                .setLineSpacing(spacingAdd, spacingMultiplier == 0f ? 1f : spacingMultiplier)
                .setIncludePad(includePad);
        if (ellipsize != null) {
            builder.setEllipsize(ellipsize).setEllipsizedWidth(ellipsizedWidth > 0 ? ellipsizedWidth : width);
        }
        if (maxLines > 0) {
            builder.setMaxLines(maxLines);
        }
        canvas.save();
        canvas.translate(x, y);
        builder.build().draw(canvas);
        canvas.restore();
    }

    /** Shrinks the paint's text size until the text fits maxWidth; bounds gets the text's bounds. */
    public static void fitTextToWidth(Canvas canvas, Paint paint, float maxWidth, String text, Rect bounds) {
        paint.getTextBounds(text, 0, text.length(), bounds);
        while (bounds.width() > maxWidth && paint.getTextSize() > 1f) {
            paint.setTextSize(paint.getTextSize() - 1f);
            paint.getTextBounds(text, 0, text.length(), bounds);
        }
    }
}
