/*
 * Emoji span that can paint a filled highlight box behind each emoji it draws.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

public final class HighlightPainter extends EmojiSpan {
    public static Paint sharedPaint;

    /**
     * The paint is created lazily on first use and then shared by every span. Its colour is read
     * from AppConfig only at that moment, so later colour changes do not reach it.
     */
    public static Paint getSharedPaint() {
        if (sharedPaint == null) {
            sharedPaint = new TextPaint();
            sharedPaint.setColor(AppConfig.getInstance().getColor());
            sharedPaint.setStyle(Paint.Style.FILL);
        }
        return sharedPaint;
    }


    public HighlightPainter(EmojiMetadata emojiMetadata) {
        super(emojiMetadata);
    }

    @Override
    public void draw(Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int baseline, int bottom, Paint paint) {
        // The box spans the span's width and the full line height from top to bottom. It is drawn
        // before the glyph so that the emoji stays on top.
        if (AppConfig.getInstance().isEnabled()) {
            canvas.drawRect(x, top, x + getWidth(), bottom, getSharedPaint());
        }

        getMetadata().draw(canvas, x, baseline, paint);
    }
}
