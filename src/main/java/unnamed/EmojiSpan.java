/*
 * Draws an emoji glyph in place of its text, scaled so that the glyph is as tall as the paint's
 * font.
 */
package unnamed;

import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * A span that draws an emoji glyph in place of its text, scaled to the line's font height.
 */
public abstract class EmojiSpan extends ReplacementSpan {
    private final EmojiMetadata metadata;
    private final Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();
    /**
     * Stays -1 until getSize has run once.
     */
    private int width = -1;

    protected EmojiSpan(EmojiMetadata metadata) {
        this.metadata = metadata;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        paint.getFontMetricsInt(fontMetrics);
        // For example, ascent -30 and descent 10 give a height of 40, so a glyph 20 high and 24
        // wide is drawn 48 wide.
        float scale = Math.abs(fontMetrics.descent - fontMetrics.ascent) * 1.0f / metadata.getHeight();
        width = (int) (metadata.getWidth() * scale);
        // Copying the paint's own metrics keeps the line height the same as with plain text.
        if (fm != null) {
            fm.ascent = fontMetrics.ascent;
            fm.descent = fontMetrics.descent;
            fm.top = fontMetrics.top;
            fm.bottom = fontMetrics.bottom;
        }
        return width;
    }

    public final EmojiMetadata getMetadata() {
        return metadata;
    }

    public final int getWidth() {
        return width;
    }
}
