package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;

/** Text drawing for the marketing screens: wrapped text, and one line shrunk to a width. */
public final class CanvasUtils {

    private CanvasUtils() {
    }

    /**
     * Draws text wrapped to width with its top left at (x, y). The arguments after y are the text
     * range, alignment, line spacing, padding, ellipsis, text direction, line limit, break,
     * hyphenation and justification; each bit of defaultsMask (bit 0 for text, bit 5 for start ...)
     * makes that argument take its plain value instead (the whole text, left aligned, single
     * spacing, padded, no ellipsis, first strong direction, no line limit, simple breaks).
     */
    public static void drawMultilineText(Canvas canvas, CharSequence text, TextPaint paint, int width, float x, float y,
                                         int start, int end, Layout.Alignment alignment, float spacingMultiplier, float spacingAdd,
                                         boolean includePad, int ellipsizedWidth, TextUtils.TruncateAt ellipsize,
                                         TextDirectionHeuristic textDir, int maxLines, int breakStrategy, int hyphenationFrequency,
                                         int justificationMode, int defaultsMask, Object marker) {
        if ((defaultsMask & (1 << 5)) != 0) start = 0;
        if ((defaultsMask & (1 << 6)) != 0) end = text.length();
        if ((defaultsMask & (1 << 7)) != 0 || alignment == null) alignment = Layout.Alignment.ALIGN_NORMAL;
        if ((defaultsMask & (1 << 8)) != 0) spacingMultiplier = 1f;
        if ((defaultsMask & (1 << 9)) != 0) spacingAdd = 0f;
        if ((defaultsMask & (1 << 10)) != 0) includePad = true;
        if ((defaultsMask & (1 << 11)) != 0) ellipsizedWidth = width;
        if ((defaultsMask & (1 << 12)) != 0) ellipsize = null;
        if ((defaultsMask & (1 << 13)) != 0 || textDir == null) textDir = TextDirectionHeuristics.FIRSTSTRONG_LTR;
        if ((defaultsMask & (1 << 14)) != 0 || maxLines <= 0) maxLines = Integer.MAX_VALUE;
        if ((defaultsMask & (1 << 15)) != 0) breakStrategy = Layout.BREAK_STRATEGY_SIMPLE;
        if ((defaultsMask & (1 << 16)) != 0) hyphenationFrequency = Layout.HYPHENATION_FREQUENCY_NONE;
        if ((defaultsMask & (1 << 17)) != 0) justificationMode = Layout.JUSTIFICATION_MODE_NONE;
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, start, end, paint, Math.max(1, width))
                .setAlignment(alignment)
                .setLineSpacing(spacingAdd, spacingMultiplier)
                .setIncludePad(includePad)
                .setEllipsize(ellipsize)
                .setEllipsizedWidth(ellipsizedWidth)
                .setTextDirection(textDir)
                .setMaxLines(maxLines)
                .setBreakStrategy(breakStrategy)
                .setHyphenationFrequency(hyphenationFrequency)
                .setJustificationMode(justificationMode);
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
