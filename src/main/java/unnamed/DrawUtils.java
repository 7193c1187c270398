package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** Text drawing for custom views. */
public final class DrawUtils {
    private DrawUtils() {
    }

    /** Draws the text with its centre at (x, y); bounds receives the text's measured box. */
    public static void drawCenteredText(Canvas canvas, Paint paint, String text, float x, float y, Rect bounds) {
        if (text == null) {
            return;
        }
        paint.getTextBounds(text, 0, text.length(), bounds);
        canvas.drawText(text, x - bounds.exactCenterX(), y - bounds.exactCenterY(), paint);
    }
}
