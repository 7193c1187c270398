package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;

/**
 * <p>Implements decoding of UPC-E barcodes. UPC-E is a six digit variant of UPC-A with some of the digits
 * or leading zero(es) omitted.</p>
 */
public final class UpcEReader extends EanReaderBase {

    public static final int[] MIDDLE_END_PATTERN = {1, 1, 1, 1, 1, 1};
    // Parity patterns of the six digits, by number system and check digit
    public static final int[][] E_PATTERNS = {
      {56, 52, 50, 49, 44, 38, 35, 42, 41, 37},
      {7, 11, 13, 14, 19, 25, 28, 21, 22, 26}
  };

  /**
   * Reused on every decode and reset at its start, so one instance cannot decode two rows at once.
   */
  public final int[] decodeMiddleCounters = new int[4];

  public static void determineNumSysAndCheckDigit(StringBuilder resultString,
                                                  int lgPatternFound) throws NotFoundException {
    // Number system 0 or 1 goes in front and the check digit d at the end; a mask matching no
    // entry fails the decode.
    for (int numSys = 0; numSys <= 1; numSys++) {
      for (int d = 0; d < 10; d++) {
        if (lgPatternFound == E_PATTERNS[numSys][d]) {
          resultString.insert(0, (char) ('0' + numSys));
          resultString.append((char) ('0' + d));
          return;
        }
      }
    }
    throw NotFoundException.getNotFoundInstance();
  }

  @Override
  public int decodeMiddle(BitArray row,
               int[] startRange,
               StringBuilder result) throws NotFoundException {
    int[] counters = decodeMiddleCounters;
    counters[0] = 0;
    counters[1] = 0;
    counters[2] = 0;
    counters[3] = 0;
    int end = row.getSize();
    int rowOffset = startRange[1];

    int lgPatternFound = 0;

    for (int x = 0; x < 6 && rowOffset < end; x++) {
      int bestMatch = decodeDigit(row, counters, rowOffset, L_AND_G_PATTERNS);
      result.append((char) ('0' + bestMatch % 10));
      for (int counter : counters) {
        rowOffset += counter;
      }
      // A match of 10 or more comes from the second parity set; its bit is set from the left, bit
      // 5 for the first digit, and the digit is the match modulo 10.
      if (bestMatch >= 10) {
        lgPatternFound |= 1 << (5 - x);
      }
    }

    determineNumSysAndCheckDigit(result, lgPatternFound);

    return rowOffset;
  }

  @Override
  public int[] decodeEnd(BitArray row, int rowOffset) throws NotFoundException {
    return findGuardPattern(row, rowOffset, true, MIDDLE_END_PATTERN);
  }

  @Override
  public boolean checkChecksum(String s) throws FormatException {
    // The check runs on the UPC-A expansion.
    return super.checkChecksum(convertUPCEtoUPCA(s));
  }

  /**
   * Expands a UPC-E value back into its full, equivalent UPC-A code value.
   *
   * @param upce UPC-E code as string of digits
   * @return equivalent UPC-A code as string of digits
   */
  public static String convertUPCEtoUPCA(String upce) {
    char[] upceChars = new char[6];
    // Input needs the number system plus six digits; an eighth character is taken as the check
    // digit. E.g. "0123456" expands to "012345000006", and "0123450" to "012000000345".
    upce.getChars(1, 7, upceChars, 0);
    StringBuilder result = new StringBuilder(12);
    result.append(upce.charAt(0));
    char lastChar = upceChars[5];
    switch (lastChar) {
      case '0':
      case '1':
      case '2':
        result.append(upceChars, 0, 2);
        result.append(lastChar);
        result.append("0000");
        result.append(upceChars, 2, 3);
        break;
      case '3':
        result.append(upceChars, 0, 3);
        result.append("00000");
        result.append(upceChars, 3, 2);
        break;
      case '4':
        result.append(upceChars, 0, 4);
        result.append("00000");
        result.append(upceChars[4]);
        break;
      default:
        result.append(upceChars, 0, 5);
        result.append("0000");
        result.append(lastChar);
        break;
    }
    // Only append check digit in conversion if supplied
    if (upce.length() >= 8) {
      result.append(upce.charAt(7));
    }
    return result.toString();
  }

  @Override
  public BarcodeFormat getBarcodeFormat() {
    return BarcodeFormat.UPC_E;
  }

}
