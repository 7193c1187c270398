package unnamed;

import android.graphics.Rect;

/**
 * Two rects, reused for measuring text bounds.
 */
public final class RectPair {
    public final Rect first;
    public final Rect second;

    public RectPair(Rect first, Rect second) {
        this.first = first;
        this.second = second;
    }
}
