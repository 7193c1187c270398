package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * An emoji glyph: its size and how it draws itself.
 */
public interface EmojiMetadata {
    short getWidth();

    short getHeight();

    void draw(Canvas canvas, float x, float y, Paint paint);
}
