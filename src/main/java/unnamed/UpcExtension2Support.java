package unnamed;

import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;

/**
 * Reads a 2-digit EAN/UPC supplement: the parity of its two digits encodes its value modulo 4.
 */
public final class UpcExtension2Support {
    public DecodedBarcode decodeRow(int rowNumber, BitArray row, int[] startRange) throws NotFoundException {
        StringBuilder result = new StringBuilder(2);
        int[] end = new int[1];
        int lgPattern = RowUtils.decodeSupplementDigits(row, startRange, 2, result, end);
        if (Integer.parseInt(result.toString()) % 4 != lgPattern) {
            throw NotFoundException.getNotFoundInstance();
        }
        return RowUtils.result(result.toString(), rowNumber, startRange, end[0]);
    }
}
