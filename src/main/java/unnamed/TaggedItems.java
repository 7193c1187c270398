package unnamed;

import com.google.zxing.common.BitMatrix;

/**
 * Pairs a BitMatrix with points. The array is stored as given, not copied.
 */
public class TaggedItems {
    public final BitMatrix source;
    public final Point2[] items;

    public TaggedItems(BitMatrix source, Point2[] items) {
        this.source = source;
        this.items = items;
    }

    public final BitMatrix getSource() {
        return this.source;
    }

    public final Point2[] getItems() {
        return this.items;
    }
}
