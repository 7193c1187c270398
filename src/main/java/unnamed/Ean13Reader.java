package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;

/**
 * <p>Implements decoding of the EAN-13 format.</p>
 */
public final class Ean13Reader extends EanReaderBase {

  /**
   * Based on pattern of odd-even ('L' and 'G') patterns used to encoded the explicitly-encoded
   * digits in a barcode. These determine how to decode the remaining digits.
   */
  public static final int[] firstDigitPatterns = {
      0, 11, 13, 14, 19, 25, 28, 21, 22, 26
  };

  /**
   * Shared by every decodeMiddle call on this reader and zeroed at its start.
   */
  public final int[] counters = new int[4];

  @Override
  public int decodeMiddle(BitArray row, int[] startRange, StringBuilder resultString) throws NotFoundException {

    int[] counters = this.counters;
    counters[0] = 0;
    counters[1] = 0;
    counters[2] = 0;
    counters[3] = 0;
    int end = row.getSize();
    int rowOffset = startRange[1];

    int lgPatternFound = 0;

    // Stops early if the row runs out, so fewer than six digits may be appended.
    for (int x = 0; x < 6 && rowOffset < end; x++) {
      int bestMatch = decodeDigit(row, counters, rowOffset, L_AND_G_PATTERNS);
      // Matches of 10 and up are the G form of digit bestMatch % 10; the bit set below records
      // that parity.
      resultString.append((char) ('0' + bestMatch % 10));
      for (int counter : counters) {
        rowOffset += counter;
      }
      if (bestMatch >= 10) {
        // The first digit read fills bit 5. Parities L L G L G G give 0b001011 = 11, which
        // firstDigitPatterns maps to 1.
        lgPatternFound |= 1 << (5 - x);
      }
    }

    // Inserts the implied digit at index 0, ahead of the six just read.
    appendFirstDigit(resultString, lgPatternFound);

    int[] middleRange = findGuardPattern(row, rowOffset, true, MIDDLE_PATTERN);
    rowOffset = middleRange[1];
    
    for (int x = 0; x < 6 && rowOffset < end; x++) {
      int bestMatch = decodeDigit(row, counters, rowOffset, L_PATTERNS);
      resultString.append((char) ('0' + bestMatch));
      for (int counter : counters) {
        rowOffset += counter;
      }
    }

    return rowOffset;

  }

  @Override
  public BarcodeFormat getBarcodeFormat() {
    return BarcodeFormat.EAN_13;
  }

  /**
   * Based on pattern of odd-even ('L' and 'G') patterns used to encoded the explicitly-encoded
   * digits in a barcode, determines the implicitly encoded first digit and adds it to the
   * result string.
   *
   * @param resultString string to insert decoded first digit into
   * @param lgPatternFound int whose bits indicates the pattern of odd-even L and G patterns used to
   *  encoded explicitly-encoded digits
   * @throws NotFoundException if first digit cannot be determined
   */
  public static void appendFirstDigit(StringBuilder resultString, int lgPatternFound) throws NotFoundException {
    // A parity pattern missing from the table throws NotFoundException.
    for (int i = 0; i < 10; i++) {
      if (lgPatternFound == firstDigitPatterns[i]) {
        resultString.insert(0, (char) ('0' + i));
        return;
      }
    }
    throw NotFoundException.getNotFoundInstance();
  }

}
