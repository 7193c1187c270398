package unnamed;

/**
 * Pairs a BitGrid with points. The array is stored as given, not copied.
 */
public class TaggedItems {
    public final BitGrid source;
    public final Point2[] items;

    public TaggedItems(BitGrid source, Point2[] items) {
        this.source = source;
        this.items = items;
    }

    public final BitGrid getSource() {
        return this.source;
    }

    public final Point2[] getItems() {
        return this.items;
    }
}
