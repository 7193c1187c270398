/*
 * Packs a list of rows' 12-bit pattern values into one BitArray, most significant bit first: the
 * right value of the first row, then the left and right values of each later row.
 */
package unnamed;

import com.google.zxing.common.BitArray;

import java.util.List;

public abstract class PatternBuilder {

    public static BitArray encode(List<ExpandedPair> patternRows) {
        int bit;
        // Two 12-bit blocks per row, minus the first row's unused left, and one fewer if the last
        // right is null; e.g. 3 rows ending without a right need 4 blocks, 48 bits.
        int bitsNeeded = (patternRows.size() << 1) - 1;
        // The last row may have no right part
        if (patternRows.get(patternRows.size() - 1).getRight() == null) {
            --bitsNeeded;
        }
        BitArray result = new BitArray(12 * bitsNeeded);
        int position = 0;
        int pattern = patternRows.get(0).getRight().getValue();
        for (bit = 11; bit >= 0; --bit) {
            if ((pattern & 1 << bit) != 0) {
                result.set(position);
            }
            ++position;
        }
        for (int i = 1; i < patternRows.size(); ++i) {
            pattern = patternRows.get(i).getLeft().getValue();
            for (bit = 11; bit >= 0; --bit) {
                if ((pattern & 1 << bit) != 0) {
                    result.set(position);
                }
                ++position;
            }
            if (patternRows.get(i).getRight() == null) continue;
            pattern = patternRows.get(i).getRight().getValue();
            for (bit = 11; bit >= 0; --bit) {
                if ((pattern & 1 << bit) != 0) {
                    result.set(position);
                }
                ++position;
            }
        }
        return result;
    }
}
