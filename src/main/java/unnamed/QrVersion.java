package unnamed;

import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.Version;

/**
 * A QR Code version: its size, codeword count and the modules that hold function patterns. The
 * version table is zxing's Version.
 */
public final class QrVersion {
    public final Version version;

    public QrVersion(Version version) {
        this.version = version;
    }

    public static QrVersion forNumber(int number) throws FormatException {
        if (number < 1 || number > 40) {
            throw FormatException.getFormatInstance();
        }
        return new QrVersion(Version.getVersionForNumber(number));
    }

    /**
     * The version whose 18-bit version block (6 bits of number, 12 of BCH code) is within three
     * bits of versionBits, or null.
     */
    public static QrVersion decode(int versionBits) {
        for (int number = 7; number <= 40; number++) {
            if (Integer.bitCount(versionBits ^ versionBlock(number)) <= 3) {
                return new QrVersion(Version.getVersionForNumber(number));
            }
        }
        return null;
    }

    static int versionBlock(int number) {
        int value = number << 12;
        for (int bit = 17; bit >= 12; bit--) {
            if ((value & (1 << bit)) != 0) {
                value ^= 0x1F25 << (bit - 12);
            }
        }
        return (number << 12) | value;
    }

    public int getDimension() {
        return version.getDimensionForVersion();
    }

    public int getTotalCodewords() {
        return version.getTotalCodewords();
    }

    /** Marks the finder, separator, format, timing, alignment and version modules. */
    public BitMatrix buildFunctionPattern() {
        int dimension = getDimension();
        BitMatrix bitMatrix = new BitMatrix(dimension);
        bitMatrix.setRegion(0, 0, 9, 9);
        bitMatrix.setRegion(dimension - 8, 0, 8, 9);
        bitMatrix.setRegion(0, dimension - 8, 9, 8);
        int[] centers = version.getAlignmentPatternCenters();
        int max = centers.length;
        for (int x = 0; x < max; x++) {
            int top = centers[x] - 2;
            for (int y = 0; y < max; y++) {
                if ((x != 0 || (y != 0 && y != max - 1)) && (x != max - 1 || y != 0)) {
                    bitMatrix.setRegion(centers[y] - 2, top, 5, 5);
                }
            }
        }
        bitMatrix.setRegion(6, 9, 1, dimension - 17);
        bitMatrix.setRegion(9, 6, dimension - 17, 1);
        if (version.getVersionNumber() > 6) {
            bitMatrix.setRegion(dimension - 11, 0, 3, 6);
            bitMatrix.setRegion(0, dimension - 11, 6, 3);
        }
        return bitMatrix;
    }
}
