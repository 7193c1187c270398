package unnamed;

import com.google.zxing.oned.rss.DataCharacter;

/**
 * A pair of RSS Expanded data characters; the right one is null in a last, half-filled pair.
 */
public final class PatternItem2 {
    public final DataCharacter left;
    public final DataCharacter right;

    public PatternItem2(DataCharacter left, DataCharacter right) {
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
