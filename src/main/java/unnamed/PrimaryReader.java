package unnamed;

import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;

/**
 * Reads a 5-digit EAN/UPC supplement: the parity of its five digits encodes its check digit.
 */
public final class PrimaryReader {
    /** Parity patterns of the check digits 0 to 9 (bit set for a G digit, first digit highest). */
    static final int[] CHECK_DIGIT_ENCODINGS = {0x18, 0x14, 0x12, 0x11, 0x0C, 0x06, 0x03, 0x0A, 0x09, 0x05};

    public DecodedBarcode decodeRow(int rowNumber, BitArray row, int[] startRange) throws NotFoundException {
        StringBuilder result = new StringBuilder(5);
        int[] end = new int[1];
        int lgPattern = RowUtils.decodeSupplementDigits(row, startRange, 5, result, end);
        int checkDigit = -1;
        for (int d = 0; d < 10; d++) {
            if (lgPattern == CHECK_DIGIT_ENCODINGS[d]) {
                checkDigit = d;
            }
        }
        if (checkDigit < 0 || checksum(result) != checkDigit) {
            throw NotFoundException.getNotFoundInstance();
        }
        return RowUtils.result(result.toString(), rowNumber, startRange, end[0]);
    }

    /** Digits 1, 3 and 5 weigh 3, digits 2 and 4 weigh 9; the sum modulo 10. */
    static int checksum(CharSequence digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            sum += (digits.charAt(i) - '0') * (i % 2 == 0 ? 3 : 9);
        }
        return sum % 10;
    }
}
