package unnamed;

import java.util.ArrayList;

public final class ArrayListChecker {

    public final ArrayList items = new ArrayList<>();

    public final void verifyElements() {
        int index = ArrayUtils.lastIndex(this.items);
        // Returns normally only when lastIndex is negative; otherwise it always throws.
        if (0 <= index) {
            NullGuard.requireNull(this.items.get(index));
            // a remaining element always ends in a NullPointerException
            throw null;
        }
    }

}
