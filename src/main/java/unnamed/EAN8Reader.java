/*
 * Reads the middle of an EAN-8 row. It decodes four digits after the start guard, finds the middle
 * guard, then decodes four more, appending each digit to result as a character.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;

public final class EAN8Reader extends EanReaderBase {

    public final int[] decodeMiddleCounters = new int[4];

    @Override
    public BarcodeFormat getBarcodeFormat() {
        return BarcodeFormat.EAN_8;
    }

    @Override
    public int decodeMiddle(BitArray row,
                            int[] startRange,
                            StringBuilder result) throws NotFoundException {
        // One counters array is reused by every call on this reader, so it is zeroed before
        // decoding.
        int[] counters = this.decodeMiddleCounters;
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        counters[3] = 0;
        int end = row.getSize();
        int rowOffset = startRange[1];

        for (int x = 0; x < 4 && rowOffset < end; x++) {
            // decodeDigit leaves the bar and space widths of the digit just read in counters.
            int bestMatch = EanReaderBase.decodeDigit(row, counters, rowOffset, EanReaderBase.L_PATTERNS);
            result.append((char) ('0' + bestMatch));
            // Summing the four widths moves rowOffset past that digit to where the next one
            // starts.
            for (int counter : counters) {
                rowOffset += counter;
            }
        }

        // The second half starts at the end of the middle guard, not where the last digit ended.
        int[] middleRange = EanReaderBase.findGuardPattern(row, rowOffset, true, EanReaderBase.MIDDLE_PATTERN);
        rowOffset = middleRange[1];

        for (int x = 0; x < 4 && rowOffset < end; x++) {
            int bestMatch = EanReaderBase.decodeDigit(row, counters, rowOffset, EanReaderBase.L_PATTERNS);
            result.append((char) ('0' + bestMatch));
            for (int counter : counters) {
                rowOffset += counter;
            }
        }

        // Returns the offset just past the last digit read.
        return rowOffset;
    }

}
