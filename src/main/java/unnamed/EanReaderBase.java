package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitArray;
import com.google.zxing.oned.OneDReader;

import java.util.Map;

/**
 * Base of the EAN/UPC row readers: finds the start and end guards around the digits that a
 * subclass decodes, and checks the check digit.
 */
public abstract class EanReaderBase extends OneDReader {
    static final float MAX_AVG_VARIANCE = 0.48f;
    static final float MAX_INDIVIDUAL_VARIANCE = 0.7f;

    /** Bar and space widths of the start and end guards. */
    public static final int[] START_END_PATTERN = {1, 1, 1};
    /** Bar and space widths of the middle guard. */
    public static final int[] MIDDLE_PATTERN = {1, 1, 1, 1, 1};
    /** The "odd" (L) widths of the digits 0 to 9. */
    public static final int[][] L_PATTERNS = {
        {3, 2, 1, 1}, {2, 2, 2, 1}, {2, 1, 2, 2}, {1, 4, 1, 1}, {1, 1, 3, 2},
        {1, 2, 3, 1}, {1, 1, 1, 4}, {1, 3, 1, 2}, {1, 2, 1, 3}, {3, 1, 1, 2}
    };
    /** The L widths followed by the "even" (G) widths, which are the L widths reversed. */
    public static final int[][] L_AND_G_PATTERNS = new int[20][];

    static {
        for (int i = 0; i < 10; i++) {
            L_AND_G_PATTERNS[i] = L_PATTERNS[i];
            int[] reversed = new int[4];
            for (int j = 0; j < 4; j++) {
                reversed[j] = L_PATTERNS[i][3 - j];
            }
            L_AND_G_PATTERNS[10 + i] = reversed;
        }
    }

    public abstract BarcodeFormat getBarcodeFormat();

    /** Decodes the digits after the start guard into result; returns where they end. */
    public abstract int decodeMiddle(BitArray row, int[] startRange, StringBuilder result) throws NotFoundException;

    @Override
    public Result decodeRow(int rowNumber, BitArray row, Map hints)
            throws NotFoundException, ChecksumException, FormatException {
        int[] startRange = findStartGuardPattern(row);
        StringBuilder result = new StringBuilder(20);
        int end = decodeMiddle(row, startRange, result);
        int[] endRange = decodeEnd(row, end);
        int quietEnd = endRange[1] + (endRange[1] - endRange[0]);
        if (quietEnd >= row.getSize() || !row.isRange(endRange[1], quietEnd, false)) {
            throw NotFoundException.getNotFoundInstance();
        }
        String text = result.toString();
        if (text.length() < 8) {
            throw FormatException.getFormatInstance();
        }
        if (!checkChecksum(text)) {
            throw ChecksumException.getChecksumInstance();
        }
        float left = (startRange[1] + startRange[0]) / 2.0f;
        float right = (endRange[1] + endRange[0]) / 2.0f;
        return new Result(text, null,
                new ResultPoint[] {new ResultPoint(left, rowNumber), new ResultPoint(right, rowNumber)},
                getBarcodeFormat());
    }

    /** The end guard after the digits, as [start, end). */
    public int[] decodeEnd(BitArray row, int endStart) throws NotFoundException {
        return findGuardPattern(row, endStart, false, START_END_PATTERN);
    }

    /** The standard EAN/UPC check: digits weighted 3 and 1 from the right sum to a multiple of 10. */
    public boolean checkChecksum(String digits) throws FormatException {
        int sum = 0;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = digits.charAt(i) - '0';
            if (digit < 0 || digit > 9) {
                throw FormatException.getFormatInstance();
            }
            sum += ((digits.length() - 1 - i) % 2 == 1) ? digit * 3 : digit;
        }
        return sum % 10 == 0;
    }

    /** A start guard with a quiet zone as wide as itself before it. */
    static int[] findStartGuardPattern(BitArray row) throws NotFoundException {
        int nextStart = 0;
        while (true) {
            int[] range = findGuardPattern(row, nextStart, false, START_END_PATTERN);
            int start = range[0];
            nextStart = range[1];
            int quietStart = start - (nextStart - start);
            if (quietStart >= 0 && row.isRange(quietStart, start, false)) {
                return range;
            }
        }
    }

    /** The first run of bars and spaces from rowOffset that matches pattern, as [start, end). */
    public static int[] findGuardPattern(BitArray row, int rowOffset, boolean whiteFirst, int[] pattern)
            throws NotFoundException {
        int width = row.getSize();
        int[] counters = new int[pattern.length];
        int x = whiteFirst ? row.getNextUnset(rowOffset) : row.getNextSet(rowOffset);
        int counterPosition = 0;
        int patternStart = x;
        boolean isWhite = whiteFirst;
        for (; x < width; x++) {
            if (row.get(x) != isWhite) {
                counters[counterPosition]++;
            } else {
                if (counterPosition == counters.length - 1) {
                    if (patternMatchVariance(counters, pattern, MAX_INDIVIDUAL_VARIANCE) < MAX_AVG_VARIANCE) {
                        return new int[] {patternStart, x};
                    }
                    patternStart += counters[0] + counters[1];
                    System.arraycopy(counters, 2, counters, 0, counters.length - 2);
                    counters[counters.length - 2] = 0;
                    counters[counters.length - 1] = 0;
                    counterPosition--;
                } else {
                    counterPosition++;
                }
                counters[counterPosition] = 1;
                isWhite = !isWhite;
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }

    /** The digit (index into patterns) whose widths best match the run at rowOffset. */
    public static int decodeDigit(BitArray row, int[] counters, int rowOffset, int[][] patterns)
            throws NotFoundException {
        recordPattern(row, rowOffset, counters);
        float bestVariance = MAX_AVG_VARIANCE;
        int bestMatch = -1;
        for (int i = 0; i < patterns.length; i++) {
            float variance = patternMatchVariance(counters, patterns[i], MAX_INDIVIDUAL_VARIANCE);
            if (variance < bestVariance) {
                bestVariance = variance;
                bestMatch = i;
            }
        }
        if (bestMatch < 0) {
            throw NotFoundException.getNotFoundInstance();
        }
        return bestMatch;
    }
}
