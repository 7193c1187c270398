/*
 * Decodes a barcode row by first locating the {1, 1, 2} start guard at or after rowOffset. It then
 * tries the primary reader with that guard range, and if the primary throws a ReaderException it
 * retries with the fallback reader using the same range.
 */
package unnamed;

import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.common.BitArray;

public final class GuardedRowDecoder {

    /**
     * Start guard pattern.
     */
    public static final int[] START_PATTERN = {1, 1, 2};

    public final UpcExtension2Support fallbackReader;
    public final PrimaryReader primaryReader;

    public GuardedRowDecoder() {
        this.fallbackReader = new UpcExtension2Support();
        this.primaryReader = new PrimaryReader();
    }

    public DecodedBarcode decodeRow(final int rowNumber,
            final BitArray row,final int rowOffset)
            throws NotFoundException {

        // locate the start guard pattern at or after rowOffset
        int[] startRange = RowUtils.findGuardPattern(row,rowOffset,false,START_PATTERN);

        // Only a ReaderException from the primary triggers the fallback; anything the fallback
        // throws goes to the caller.
        try {
            return this.primaryReader.decodeRow(rowNumber,row,startRange);
        } catch (ReaderException ex) {
            // primary reader failed, try the other one
            return this.fallbackReader.decodeRow(rowNumber,row,startRange);
        }
    }
}
