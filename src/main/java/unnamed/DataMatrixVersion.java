/*
 * Describes each Data Matrix symbol version and finds one from symbol dimensions. buildVersions
 * fills the static VERSIONS table once, when the class initialises. Each constructor call derives
 * totalCodewords from the version's error-correction block groups. getVersionForSize rejects odd
 * dimensions, then scans the table for an exact match on rows and columns.
 */
package unnamed;

import com.google.zxing.FormatException;

/**
 * Data Matrix symbol version: symbol and data region sizes and error-correction blocks.
 */
public final class DataMatrixVersion {

  /**
   * All supported symbol versions
   */
  public static final DataMatrixVersion[] VERSIONS = buildVersions();

  public final int versionNumber;
  public final int symbolSizeRows;
  public final int symbolSizeColumns;
  /**
   * Size of one data region, not of the whole data area: version 1 has a 10-module symbol with an
   * 8-module region, while version 10 has a 32-module symbol with 14-module regions.
   */
  public final int dataRegionSizeRows;
  public final int dataRegionSizeColumns;
  /**
   * Holds the number of error-correction codewords per block, shared by every block group of this
   * version.
   */
  public final ECBlocks ecBlocks;
  public final int totalCodewords;

  /**
   * ecBlocks must not be null, since its blocks are read immediately to compute totalCodewords.
   */
  public DataMatrixVersion(int versionNumber,
                            int symbolSizeRows,
                            int symbolSizeColumns,
                            int dataRegionSizeRows,
                            int dataRegionSizeColumns,
                            ECBlocks ecBlocks) {
    this.versionNumber = versionNumber;
    this.symbolSizeRows = symbolSizeRows;
    this.symbolSizeColumns = symbolSizeColumns;
    this.dataRegionSizeRows = dataRegionSizeRows;
    this.dataRegionSizeColumns = dataRegionSizeColumns;
    this.ecBlocks = ecBlocks;

    // Calculate the total number of codewords
    int total = 0;
    int ecCodewords = ecBlocks.getECCodewordsPerBlock();
    ECB[] ecbArray = ecBlocks.getECBlockArray();
    for (ECB ecBlock : ecbArray) {
      total += ecBlock.getCount() * (ecBlock.getDataCodewords() + ecCodewords);
    }
    this.totalCodewords = total;
  }

  public int getVersionNumber() {
    return versionNumber;
  }

  public int getSymbolSizeRows() {
    return symbolSizeRows;
  }

  public int getSymbolSizeColumns() {
    return symbolSizeColumns;
  }

  public int getDataRegionSizeRows() {
    return dataRegionSizeRows;
  }

  public int getDataRegionSizeColumns() {
    return dataRegionSizeColumns;
  }

  public int getTotalCodewords() {
    return totalCodewords;
  }

  public ECBlocks getECBlocks() {
    return ecBlocks;
  }

  /**
   * <p>Deduces version information from Data Matrix dimensions.</p>
   *
   * @param numRows Number of rows in modules
   * @param numColumns Number of columns in modules
   * @return Version for a Data Matrix Code of those dimensions
   * @throws FormatException if dimensions do not correspond to a valid Data Matrix size
   */
  public static DataMatrixVersion getVersionForSize(int numRows, int numColumns) throws FormatException {
    // Every table entry has even rows and columns, so an odd size such as 11 × 11 could never
    // match; it is rejected here before the scan.
    if ((numRows & 0x01) != 0 || (numColumns & 0x01) != 0) {
      throw FormatException.getFormatInstance();
    }

    // Rows and columns must both match, so 8 × 18 yields version 25, while 18 × 8 matches no entry
    // and throws.
    for (DataMatrixVersion version : VERSIONS) {
      if (version.symbolSizeRows == numRows && version.symbolSizeColumns == numColumns) {
        return version;
      }
    }

    throw FormatException.getFormatInstance();
  }

  /**
   * <p>Encapsulates the set of error-correction blocks in one symbol version, together with
   * the number of error-correction codewords per block.</p>
   */
  public static final class ECBlocks {
    public final int ecCodewordsPerBlock;
    public final ECB[] ecBlockArray;

    /**
     * A single block group, the form used by every version except 24.
     */
    public ECBlocks(int ecCodewordsPerBlock, ECB ecBlock) {
      this.ecCodewordsPerBlock = ecCodewordsPerBlock;
      this.ecBlockArray = new ECB[] {ecBlock};
    }

    /**
     * Two block groups with different data sizes; in the table only version 24 uses this form.
     */
    public ECBlocks(int ecCodewordsPerBlock, ECB ecBlock1, ECB ecBlock2) {
      this.ecCodewordsPerBlock = ecCodewordsPerBlock;
      this.ecBlockArray = new ECB[] {ecBlock1, ecBlock2};
    }

    public int getECCodewordsPerBlock() {
      return ecCodewordsPerBlock;
    }

    public ECB[] getECBlockArray() {
      return ecBlockArray;
    }
  }

  /**
   * <p>Encapsulates the parameters for one error-correction block in one symbol version.
   * This includes the number of data codewords, and the number of times a block with these
   * parameters is used.</p>
   */
  public static final class ECB {
    /**
     * Number of blocks in this group that share these parameters.
     */
    public final int count;
    /**
     * Data codewords in each block of the group; the EC codeword count comes from the enclosing
     * ECBlocks.
     */
    public final int dataCodewords;

    public ECB(int count, int dataCodewords) {
      this.count = count;
      this.dataCodewords = dataCodewords;
    }

    public int getCount() {
      return count;
    }

    public int getDataCodewords() {
      return dataCodewords;
    }
  }


  @Override
  public String toString() {
    // Gives only the version number, e.g. "24" for version 24.
    return String.valueOf(versionNumber);
  }

  /**
   * <p>Builds the table of supported symbol versions.</p>
   *
   * @return Array of DataMatrixVersion for every supported symbol version
   */
  public static DataMatrixVersion[] buildVersions() {
    // Entries 1–24 are square symbols and entries 25–30 are rectangular. Each entry's
    // versionNumber equals its array index plus one, and any entry added here is seen by
    // getVersionForSize with no other change.
    return new DataMatrixVersion[]{
        new DataMatrixVersion(1, 10, 10, 8, 8,
                              new ECBlocks(5, new ECB(1, 3))),
        new DataMatrixVersion(2, 12, 12, 10, 10,
                              new ECBlocks(7, new ECB(1, 5))),
        new DataMatrixVersion(3, 14, 14, 12, 12,
                              new ECBlocks(10, new ECB(1, 8))),
        new DataMatrixVersion(4, 16, 16, 14, 14,
                              new ECBlocks(12, new ECB(1, 12))),
        new DataMatrixVersion(5, 18, 18, 16, 16,
                              new ECBlocks(14, new ECB(1, 18))),
        new DataMatrixVersion(6, 20, 20, 18, 18,
                              new ECBlocks(18, new ECB(1, 22))),
        new DataMatrixVersion(7, 22, 22, 20, 20,
                              new ECBlocks(20, new ECB(1, 30))),
        new DataMatrixVersion(8, 24, 24, 22, 22,
                              new ECBlocks(24, new ECB(1, 36))),
        new DataMatrixVersion(9, 26, 26, 24, 24,
                              new ECBlocks(28, new ECB(1, 44))),
        new DataMatrixVersion(10, 32, 32, 14, 14,
                              new ECBlocks(36, new ECB(1, 62))),
        new DataMatrixVersion(11, 36, 36, 16, 16,
                              new ECBlocks(42, new ECB(1, 86))),
        new DataMatrixVersion(12, 40, 40, 18, 18,
                              new ECBlocks(48, new ECB(1, 114))),
        new DataMatrixVersion(13, 44, 44, 20, 20,
                              new ECBlocks(56, new ECB(1, 144))),
        new DataMatrixVersion(14, 48, 48, 22, 22,
                              new ECBlocks(68, new ECB(1, 174))),
        new DataMatrixVersion(15, 52, 52, 24, 24,
                              new ECBlocks(42, new ECB(2, 102))),
        new DataMatrixVersion(16, 64, 64, 14, 14,
                              new ECBlocks(56, new ECB(2, 140))),
        new DataMatrixVersion(17, 72, 72, 16, 16,
                              new ECBlocks(36, new ECB(4, 92))),
        new DataMatrixVersion(18, 80, 80, 18, 18,
                              new ECBlocks(48, new ECB(4, 114))),
        new DataMatrixVersion(19, 88, 88, 20, 20,
                              new ECBlocks(56, new ECB(4, 144))),
        new DataMatrixVersion(20, 96, 96, 22, 22,
                              new ECBlocks(68, new ECB(4, 174))),
        new DataMatrixVersion(21, 104, 104, 24, 24,
                              new ECBlocks(56, new ECB(6, 136))),
        new DataMatrixVersion(22, 120, 120, 18, 18,
                              new ECBlocks(68, new ECB(6, 175))),
        new DataMatrixVersion(23, 132, 132, 20, 20,
                              new ECBlocks(62, new ECB(8, 163))),
        new DataMatrixVersion(24, 144, 144, 22, 22,
                              new ECBlocks(62, new ECB(8, 156), new ECB(2, 155))),
        new DataMatrixVersion(25, 8, 18, 6, 16,
                              new ECBlocks(7, new ECB(1, 5))),
        new DataMatrixVersion(26, 8, 32, 6, 14,
                              new ECBlocks(11, new ECB(1, 10))),
        new DataMatrixVersion(27, 12, 26, 10, 24,
                              new ECBlocks(14, new ECB(1, 16))),
        new DataMatrixVersion(28, 12, 36, 10, 16,
                              new ECBlocks(18, new ECB(1, 22))),
        new DataMatrixVersion(29, 16, 36, 14, 16,
                              new ECBlocks(24, new ECB(1, 32))),
        new DataMatrixVersion(30, 16, 48, 14, 22,
                              new ECBlocks(28, new ECB(1, 49)))
    };
  }

}
