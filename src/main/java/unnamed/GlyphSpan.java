/*
 * Replacement span that draws a glyph scaled so its height matches the paint's font. getSize
 * computes the scale and stores the scaled height and width for drawing.
 */
package unnamed;

import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public abstract class GlyphSpan extends ReplacementSpan {
    public final GlyphMetadata metadata;
    public final Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();
    /**
     * Height and width stay at -1 until getSize has run.
     */
    public short height = -1;
    public float scale = 1.0f;
    public short width = -1;

    public GlyphSpan(GlyphMetadata metadata) {
        ArgChecks.checkNotNull(metadata, "metadata cannot be null");
        this.metadata = metadata;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        paint.getFontMetricsInt(this.fontMetrics);
        Paint.FontMetricsInt metrics = this.fontMetrics;
        // Example: an ascent of -40 and a descent of 10 span 50, so a glyph 100 high gets scale
        // 0.5. Its height becomes 50, and a width of 80 becomes 40.
        this.scale = (Math.abs(metrics.descent - metrics.ascent) * 1.0f) / this.metadata.getHeight();
        this.height = (short) (((float) this.metadata.getHeight()) * this.scale);
        short newWidth = (short) (((float) this.metadata.getWidth()) * this.scale);
        this.width = newWidth;
        // Copying the paint's metrics keeps the line height equal to that of the surrounding text.
        if (fontMetricsInt != null) {
            fontMetricsInt.ascent = metrics.ascent;
            fontMetricsInt.descent = metrics.descent;
            fontMetricsInt.top = metrics.top;
            fontMetricsInt.bottom = metrics.bottom;
        }
        return newWidth;
    }

    public final GlyphMetadata getMetadata() {
        return this.metadata;
    }

    public final int getWidth() {
        return this.width;
    }
}
