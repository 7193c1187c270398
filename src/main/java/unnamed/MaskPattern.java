/*
 * For each of the eight patterns, isMasked tells whether the module at row i and column j is
 * flipped. unmask applies the chosen pattern by flipping every such module in place.
 */
package unnamed;

import com.google.zxing.common.BitMatrix;

/**
 * The eight QR Code data masks: which modules each one flips.
 */
public enum MaskPattern {
    PATTERN_000, PATTERN_001, PATTERN_010, PATTERN_011, PATTERN_100, PATTERN_101, PATTERN_110, PATTERN_111;

    public boolean isMasked(int i, int j) {
        switch (this) {
            case PATTERN_000:
                return ((i + j) & 0x01) == 0;
            case PATTERN_001:
                return (i & 0x01) == 0;
            case PATTERN_010:
                return j % 3 == 0;
            case PATTERN_011:
                return (i + j) % 3 == 0;
            case PATTERN_100:
                return (((i / 2) + (j / 3)) & 0x01) == 0;
            case PATTERN_101:
                // Example: i 2 and j 3 give 6 % 6 = 0, so that module is masked.
                return (i * j) % 6 == 0;
            case PATTERN_110:
                return ((i * j) % 6) < 3;
            default:
                return ((i + j + ((i * j) % 3)) & 0x01) == 0;
        }
    }

    /** Flips the masked modules of the top-left dimension by dimension square. */
    public void unmask(BitMatrix bits, int dimension) {
        for (int i = 0; i < dimension; i++) {
            for (int j = 0; j < dimension; j++) {
                if (isMasked(i, j)) {
                    // BitMatrix.flip takes x then y, so column j is passed first while i stays the
                    // row.
                    bits.flip(j, i);
                }
            }
        }
    }
}
