package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextPaint;

/** Text drawing for the marketing views: centred, fitted to a width, or wrapped in a column. */
public final class TextWrapper {

    private TextWrapper() {
    }

    /** Draws one line centred on centerX with its top at top; bounds gets the text's bounds. */
    public static void drawCentered(Canvas canvas, Paint paint, String text, float centerX, float top, Rect bounds) {
        paint.getTextBounds(text, 0, text.length(), bounds);
        canvas.drawText(text, centerX - bounds.width() / 2f - bounds.left, top - bounds.top, paint);
    }

    /** Shrinks the paint's text size until the text fits maxWidth; bounds gets the text's bounds. */
    public static void drawWithinBounds(Canvas canvas, Paint paint, float maxWidth, String text, Rect bounds) {
        CanvasUtils.fitTextToWidth(canvas, paint, maxWidth, text, bounds);
    }

    /** Draws text wrapped to width from (x, y); start and maxLines as in CanvasUtils.drawMultilineText. */
    public static void drawLayout(Canvas canvas, CharSequence text, TextPaint paint, int width, float x, float y,
                                  int start, int maxLines, Layout.Alignment alignment) {
        CanvasUtils.drawMultilineText(canvas, text, paint, width, x, y, start, text.length(), alignment, 1f, 0f, false, 0, null,
                null, maxLines > 0 && maxLines < 100 ? maxLines : 0, 0, 0, 0, (1 << 11) | (1 << 13) | (1 << 15) | (1 << 16) | (1 << 17), null);
    }
}
