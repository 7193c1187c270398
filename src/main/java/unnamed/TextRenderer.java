package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Text drawing for the custom views: text centred on a point, text shrunk to fit a width, and
 * text wrapped to a width.
 */
public final class TextRenderer {

    private TextRenderer() {
    }

    /** Draws text centred horizontally on x and vertically on y; bounds receives its size. */
    public static void drawCenteredText(Canvas canvas, Paint paint, String text, float x, float y, Rect bounds) {
        paint.getTextBounds(text, 0, text.length(), bounds);
        canvas.drawText(text, x - bounds.width() / 2f - bounds.left, y + bounds.height() / 2f - bounds.bottom, paint);
    }

    public static void drawText(Canvas canvas, Paint paint, String text, float x, float y, Rect bounds) {
        drawCenteredText(canvas, paint, text, x, y, bounds);
    }

    /** Lowers the paint's text size until the text is no wider than width. */
    public static void fitTextSize(Canvas canvas, Paint paint, float width, String text, Rect bounds) {
        paint.getTextBounds(text, 0, text.length(), bounds);
        while (bounds.width() > width && paint.getTextSize() > 1f) {
            paint.setTextSize(paint.getTextSize() - 1f);
            paint.getTextBounds(text, 0, text.length(), bounds);
        }
    }

    public static int measureTextWidth(Paint paint, String text, Rect bounds) {
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    /**
     * Draws text wrapped to width with its top left corner at (x, y) and returns the layout. The
     * further arguments are the optional layout settings, which keep their defaults here.
     */
    public static StaticLayout drawWrappedText(Canvas canvas, String text, TextPaint paint, int width, float x, float y,
                                               int a6, int a7, Object a8, int a9, int a10, boolean a11, int a12,
                                               Object a13, Object a14, int a15, int a16, int a17, int a18,
                                               int mask, Object marker) {
        StaticLayout layout = new StaticLayout(text, paint, Math.max(width, 0), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        canvas.save();
        canvas.translate(x, y);
        layout.draw(canvas);
        canvas.restore();
        return layout;
    }

    public static int layoutHeight(StaticLayout layout, Rect bounds) {
        bounds.set(0, 0, layout.getWidth(), layout.getHeight());
        return layout.getHeight();
    }

    /** True when the touch moved beyond the touch slop from where it went down, so it was no tap. */
    public static boolean handleTouch(View view, Context context, MotionEvent event, Point downPoint) {
        int slop = ViewConfiguration.get(context).getScaledTouchSlop();
        return Math.abs(event.getX() - downPoint.x) > slop || Math.abs(event.getY() - downPoint.y) > slop;
    }
}
