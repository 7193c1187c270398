package unnamed;

/**
 * <p>Class that lets one easily read an arbitrary number of bits at a time.</p>
 */
public final class BitReader {

  public final byte[] data;
  public int bytePos;
  public int bitPos;

  public BitReader(byte[] data) {
    this.data = data;
  }

  /**
   * @param numBits The number of bits to read. Must be 32 or less.
   * @return Int representing contents of the bits.
   */
  public int readBits(int numBits) {
    // numBits must be between 1 and 32 and no more than the bits left; otherwise the count is
    // thrown as the message. A 32-bit read can return a negative int.
    if (numBits <= 0 || numBits > 32 || numBits > getBitsLeft()) {
      throw new IllegalArgumentException(String.valueOf(numBits));
    }

    int result = 0;

    // First, read remainder from current byte
    if (bitPos > 0) {
      int bitsLeft = 8 - bitPos;
      int toRead = numBits < bitsLeft ? numBits : bitsLeft;
      int bitsToNotRead = bitsLeft - toRead;
      // Example: bitPos 3 and numBits 2 give bitsLeft 5, toRead 2, bitsToNotRead 3 and mask
      // 0b00011000. Bits are taken from the most significant end.
      int mask = (0xFF >> (8 - toRead)) << bitsToNotRead;
      result = (data[bytePos] & mask) >> bitsToNotRead;
      numBits -= toRead;
      bitPos += toRead;
      if (bitPos == 8) {
        bitPos = 0;
        bytePos++;
      }
    }

    // Next read whole bytes
    if (numBits > 0) {
      while (numBits >= 8) {
        result = (result << 8) | (data[bytePos] & 0xFF);
        bytePos++;
        numBits -= 8;
      }

      // Finally read a partial byte
      if (numBits > 0) {
        int bitsToNotRead = 8 - numBits;
        int mask = (0xFF >> bitsToNotRead) << bitsToNotRead;
        result = (result << numBits) | ((data[bytePos] & mask) >> bitsToNotRead);
        bitPos += numBits;
      }
    }

    return result;
  }

  /**
   * @return number of bits that can be read successfully
   */
  public int getBitsLeft() {
    // Example: 4 bytes, bytePos 1 and bitPos 3 give 3*8-3 = 21 bits.
    return (data.length - bytePos) * 8 - bitPos;
  }

  /**
   * @return offset of next bit to read within the byte array
   */
  public int getBitOffset() {
    return bitPos;
  }

  /**
   * @return index of next byte in input byte array to be read
   */
  public int getBytePos() {
    return bytePos;
  }

}
