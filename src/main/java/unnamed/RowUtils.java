package unnamed;

import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;

/**
 * Row scanning helpers for the EAN/UPC readers.
 */
final class RowUtils {
    private RowUtils() {
    }

    static int[] findGuardPattern(BitArray row, int rowOffset, boolean whiteFirst, int[] pattern)
            throws NotFoundException {
        return EanReaderBase.findGuardPattern(row, rowOffset, whiteFirst, pattern);
    }

    /**
     * Decodes count supplement digits after the start guard into result, each followed by a
     * separator; returns the digits' L/G parity bits (bit count-1-i set when digit i is G) and
     * stores where the digits end in end[0].
     */
    static int decodeSupplementDigits(BitArray row, int[] startRange, int count, StringBuilder result, int[] end)
            throws NotFoundException {
        int[] counters = new int[4];
        int width = row.getSize();
        int rowOffset = startRange[1];
        int lgPattern = 0;
        for (int x = 0; x < count && rowOffset < width; x++) {
            int bestMatch = EanReaderBase.decodeDigit(row, counters, rowOffset, EanReaderBase.L_AND_G_PATTERNS);
            result.append((char) ('0' + bestMatch % 10));
            for (int counter : counters) {
                rowOffset += counter;
            }
            if (bestMatch >= 10) {
                lgPattern |= 1 << (count - 1 - x);
            }
            if (x != count - 1) {
                rowOffset = row.getNextSet(rowOffset);
                rowOffset = row.getNextUnset(rowOffset);
            }
        }
        if (result.length() != count) {
            throw NotFoundException.getNotFoundInstance();
        }
        end[0] = rowOffset;
        return lgPattern;
    }

    static DecodedBarcode result(String text, int rowNumber, int[] startRange, int end) {
        return new DecodedBarcode(text, null,
                new Point2[] {new Point2((startRange[0] + startRange[1]) / 2.0f, rowNumber), new Point2(end, rowNumber)},
                com.google.zxing.BarcodeFormat.UPC_EAN_EXTENSION);
    }
}
