package unnamed;

/**
 * A QR Code's format information: two bits of error correction level and three of data mask,
 * read from the 15-bit BCH coded block (masked with 0x5412) within three bits of error.
 */
public final class FormatInformation {
    public final int errorCorrectionBits;
    public final int dataMask;

    public FormatInformation(int formatInfo) {
        this.errorCorrectionBits = (formatInfo >> 3) & 0x03;
        this.dataMask = formatInfo & 0x07;
    }

    /** Decodes from either copy of the format block (also unmasked), or returns null. */
    public static FormatInformation decode(int maskedFormatInfo1, int maskedFormatInfo2) {
        FormatInformation info = decodeBlock(maskedFormatInfo1, maskedFormatInfo2);
        if (info != null) {
            return info;
        }
        return decodeBlock(maskedFormatInfo1 ^ 0x5412, maskedFormatInfo2 ^ 0x5412);
    }

    private static FormatInformation decodeBlock(int bits1, int bits2) {
        int best = -1;
        int bestDistance = Integer.MAX_VALUE;
        for (int data = 0; data < 32; data++) {
            int block = formatBlock(data);
            int distance = Math.min(Integer.bitCount(bits1 ^ block), Integer.bitCount(bits2 ^ block));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = data;
            }
        }
        return bestDistance <= 3 ? new FormatInformation(best) : null;
    }

    /** The masked 15-bit block of five data bits. */
    static int formatBlock(int data) {
        int value = data << 10;
        for (int bit = 14; bit >= 10; bit--) {
            if ((value & (1 << bit)) != 0) {
                value ^= 0x537 << (bit - 10);
            }
        }
        return ((data << 10) | value) ^ 0x5412;
    }

    public int getDataMask() {
        return dataMask;
    }

    public int getErrorCorrectionBits() {
        return errorCorrectionBits;
    }
}
