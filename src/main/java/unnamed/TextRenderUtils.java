/*
 * Estimates whether a Paint can draw a string. From VERSION_CODES.M on it asks Paint.hasGlyph;
 * older versions compare measured widths and, as a last step, text bounds against a fixed
 * reference string, reusing a per-thread pair of Rects.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;

public abstract class TextRenderUtils {
    public static abstract class GlyphSupport {
        public static boolean hasGlyph(Paint paint, String text) {
            return paint.hasGlyph(text);
        }
    }

    /**
     * One RectPair per thread, so concurrent callers never share Rects; obtainBoundsPair creates
     * it or clears it.
     */
    public static final ThreadLocal<RectPair> cachedBounds = new ThreadLocal<>();
    public static boolean canRenderText(Paint paint, String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return GlyphSupport.hasGlyph(paint, text);
        }

        int numChars = text.length();
        if (numChars == 1 && Character.isWhitespace(text.charAt(0))) {
            return true;
        }

        float notDefWidth = paint.measureText("\uDB3F\uDFFD");
        float xWidth = paint.measureText("m");
        float nameWidth = paint.measureText(text);

        // A width of zero means nothing would be drawn, so the text is rejected.
        if (nameWidth == 0f) {
            return false;
        }

        // Example: pieces measuring 10 and 12 sum to 22; a combined width of 14 passes on, while
        // 22 or more returns false.
        if (text.codePointCount(0, text.length()) > 1) {
            // several code points: reject text wider than two m-widths
            if (nameWidth > (xWidth * 2))
                return false;

            float pieceWidths = 0f;
            for (int offset = 0; offset < numChars; ) {
                int codepoint = text.codePointAt(offset);
                int charCount = Character.charCount(codepoint);
                pieceWidths += paint.measureText(text, offset, offset + charCount);
                offset += charCount;
            }

            if (nameWidth >= pieceWidths) {
                // not narrower than its separate pieces, so no combined glyph
                return false;
            }
        }

        // Any width other than the reference string's counts as drawable; an equal width is
        // ambiguous, so the bounds decide.
        if (nameWidth != notDefWidth) {
            return true;
        }

        RectPair bounds = obtainBoundsPair();
        paint.getTextBounds("\uDB3F\uDFFD", 0, 2, bounds.first);
        paint.getTextBounds(text, 0, numChars, bounds.second);
        return !bounds.first.equals(bounds.second);
    }

    /**
     * Returns this thread's pair, emptied when reused; a caller must finish with it before calling
     * again on the same thread.
     */
    public static RectPair obtainBoundsPair() {
        RectPair bounds = cachedBounds.get();
        if (bounds == null) {
            bounds = new RectPair(new Rect(), new Rect());
            cachedBounds.set(bounds);
        } else {
            bounds.first.setEmpty();
            bounds.second.setEmpty();
        }
        return bounds;
    }
}
