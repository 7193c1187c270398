package unnamed;

import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;

/**
 * <p>This class attempts to parse a {@link BitMatrix} representing a QR Code. Because this automatically
 * figures out which kind of QR Code it has been given, it can be used with all kinds of QR Codes.</p>
 */
public final class QrMatrixParser {

  public final BitMatrix bitMatrix;
  public QrVersion version;
  public FormatInformation formatInfo;
  public boolean mirror;

  /**
   * @param bitMatrix {@link BitMatrix} to parse
   * @throws FormatException if dimension is not >= 21 and 1 mod 4
   */
  public QrMatrixParser(BitMatrix bitMatrix) throws FormatException {
    // Valid sizes are 21, 25, 29 and so on, that is 17 plus 4 times the version.
    int dimension = bitMatrix.getHeight();
    if (dimension < 21 || (dimension & 0x03) != 1) {
      throw FormatException.getFormatInstance();
    }
    this.bitMatrix = bitMatrix;
  }

  /**
   * <p>Reads format information from one of its two locations within the QR Code.</p>
   *
   * @return {@link FormatInformation} encapsulating the QR Code's format info
   * @throws FormatException if both format information locations cannot be parsed as
   * the valid encoding of format information
   */
  public FormatInformation readFormatInformation() throws FormatException {

    // Cached after the first success. reset() clears it.
    if (formatInfo != null) {
      return formatInfo;
    }

    // Read top-left format info bits
    int formatInfoBits1 = 0;
    // The first copy takes 6 + 1 + 1 + 1 + 6 = 15 bits. Row and column 6 are skipped because they
    // belong to the timing pattern.
    for (int i = 0; i < 6; i++) {
      formatInfoBits1 = readBit(i, 8, formatInfoBits1);
    }
    // .. and skip a bit in the timing pattern ...
    formatInfoBits1 = readBit(7, 8, formatInfoBits1);
    formatInfoBits1 = readBit(8, 8, formatInfoBits1);
    formatInfoBits1 = readBit(8, 7, formatInfoBits1);
    // .. and skip a bit in the timing pattern ...
    for (int j = 5; j >= 0; j--) {
      formatInfoBits1 = readBit(8, j, formatInfoBits1);
    }

    // Read the top-right/bottom-left pattern
    int dimension = bitMatrix.getHeight();
    // The second copy takes 7 bits from column 8 and 8 bits from row 8, 15 in all.
    int formatInfoBits2 = 0;
    int jMin = dimension - 7;
    for (int j = dimension - 1; j >= jMin; j--) {
      formatInfoBits2 = readBit(8, j, formatInfoBits2);
    }
    for (int i = dimension - 8; i < dimension; i++) {
      formatInfoBits2 = readBit(i, 8, formatInfoBits2);
    }

    // Both copies go to decode, which may accept either one.
    formatInfo = FormatInformation.decode(formatInfoBits1, formatInfoBits2);
    if (formatInfo != null) {
      return formatInfo;
    }
    throw FormatException.getFormatInstance();
  }

  /**
   * <p>Reads version information from one of its two locations within the QR Code.</p>
   *
   * @return {@link QrVersion} encapsulating the QR Code's version
   * @throws FormatException if both version information locations cannot be parsed as
   * the valid encoding of version information
   */
  public QrVersion readVersion() throws FormatException {

    if (version != null) {
      return version;
    }

    int dimension = bitMatrix.getHeight();

    // For example, 21 gives 1 and 45 gives 7. Versions 6 and below are read from the size alone
    // because they carry no version bits.
    int provisionalVersion = (dimension - 17) / 4;
    if (provisionalVersion <= 6) {
      return QrVersion.forNumber(provisionalVersion);
    }

    // Read top-right version info: 3 wide by 6 tall
    int versionBits = 0;
    // Each block is 3 by 6, that is 18 bits. A decoded version counts only if its size matches the
    // matrix.
    int ijMin = dimension - 11;
    for (int j = 5; j >= 0; j--) {
      for (int i = dimension - 9; i >= ijMin; i--) {
        versionBits = readBit(i, j, versionBits);
      }
    }

    QrVersion theParsedVersion = QrVersion.decode(versionBits);
    if (theParsedVersion != null && theParsedVersion.getDimension() == dimension) {
      version = theParsedVersion;
      return theParsedVersion;
    }

    // Hmm, failed. Try bottom left: 6 wide by 3 tall
    versionBits = 0;
    for (int i = 5; i >= 0; i--) {
      for (int j = dimension - 9; j >= ijMin; j--) {
        versionBits = readBit(i, j, versionBits);
      }
    }

    theParsedVersion = QrVersion.decode(versionBits);
    if (theParsedVersion != null && theParsedVersion.getDimension() == dimension) {
      version = theParsedVersion;
      return theParsedVersion;
    }
    throw FormatException.getFormatInstance();
  }

  /**
   * Shifts the accumulator left and appends the bit. When mirror is set, i and j swap roles.
   */
  public final int readBit(int i, int j, int bitIndex) {
    boolean bit;
    if (mirror) {
      bit = bitMatrix.get(j, i);
    } else {
      bit = bitMatrix.get(i, j);
    }
    return bit ? (bitIndex << 1) | 0x1 : bitIndex << 1;
  }

  /**
   * <p>Reads the bits in the {@link BitMatrix} representing the finder pattern in the
   * correct order in order to reconstruct the codewords bytes contained within the
   * QR Code.</p>
   *
   * @return bytes encoded within the QR Code
   * @throws FormatException if the exact number of bytes expected is not read
   */
  public byte[] readCodewords() throws FormatException {

    FormatInformation formatInfo = readFormatInformation();
    QrVersion version = readVersion();

    // Get the data mask for the format used in this QR Code. This will exclude
    // some bits from reading as we wind through the bit matrix.
    MaskPattern dataMask = MaskPattern.values()[formatInfo.getDataMask()];
    int dimension = bitMatrix.getHeight();
    dataMask.unmask(bitMatrix, dimension);

    BitMatrix functionPattern = version.buildFunctionPattern();

    boolean readingUp = true;
    byte[] result = new byte[version.getTotalCodewords()];
    int resultOffset = 0;
    int currentByte = 0;
    int bitsRead = 0;
    // Read columns in pairs, from right to left
    for (int j = dimension - 1; j > 0; j -= 2) {
      // Column 6 is the vertical timing pattern, so the pair starts one column further left.
      if (j == 6) {
        // Skip whole column with vertical alignment pattern
        j--;
      }
      // Read alternatingly from bottom to top then top to bottom
      for (int count = 0; count < dimension; count++) {
        int i = readingUp ? dimension - 1 - count : count;
        for (int col = 0; col < 2; col++) {
          // Ignore bits covered by the function pattern
          if (!functionPattern.get(j - col, i)) {
            // Read a bit
            bitsRead++;
            currentByte <<= 1;
            if (bitMatrix.get(j - col, i)) {
              currentByte |= 1;
            }
            // If we've made a whole byte, save it off
            if (bitsRead == 8) {
              result[resultOffset++] = (byte) currentByte;
              bitsRead = 0;
              currentByte = 0;
            }
          }
        }
      }
      readingUp ^= true; // switch directions
    }
    // The number of bytes read must equal the version's total exactly.
    if (resultOffset != version.getTotalCodewords()) {
      throw FormatException.getFormatInstance();
    }
    return result;
  }

  /**
   * Revert the mask removal done while reading the code words. The bit matrix should revert to its original state.
   */
  public void unmaskBitMatrix() {
    // The mask to undo comes from the format info, so without it there is nothing to revert.
    if (this.formatInfo == null) {
      return;
    }

    MaskPattern dataMask = MaskPattern.values()[this.formatInfo.getDataMask()];
    int dimension = bitMatrix.getHeight();
    dataMask.unmask(bitMatrix, dimension);
  }

  /**
   * Prepare the parser for a mirrored operation.
   * This flag has effect only on the {@link #readFormatInformation()} and the
   * {@link #readVersion()}. Before proceeding with {@link #readCodewords()} the
   * {@link #mirrorMatrix()} method should be called.
   *
   * @param mirror Whether to read version and format information mirrored.
   */
  public void reset(boolean mirror) {
    // Clears both caches, so the next reads sample the matrix in the new orientation.
    this.version = null;
    this.formatInfo = null;
    this.mirror = mirror;
  }

  /**
   * Mirrors the bit matrix in place across its main diagonal.
   */
  public void mirrorMatrix() {
    // Swaps (x, y) with (y, x) by flipping both cells, and only where they differ. This assumes a
    // square matrix.
    for (int x = 0; x < bitMatrix.getWidth(); x++) {
      for (int y = x + 1; y < bitMatrix.getHeight(); y++) {
        if (bitMatrix.get(x, y) != bitMatrix.get(y, x)) {
          bitMatrix.flip(y, x);
          bitMatrix.flip(x, y);
        }
      }
    }
  }

}
