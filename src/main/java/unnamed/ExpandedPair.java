package unnamed;

import com.google.zxing.oned.rss.DataCharacter;

/**
 * A pair of RSS Expanded data characters; the right one is null in a last, half-filled pair.
 */
public final class ExpandedPair {
    public final DataCharacter left;
    public final DataCharacter right;

    public ExpandedPair(DataCharacter left, DataCharacter right) {
        this.left = left;
        this.right = right;
    }

    public DataCharacter getLeft() {
        return left;
    }

    public DataCharacter getRight() {
        return right;
    }
}
