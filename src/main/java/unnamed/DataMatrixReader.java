package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.datamatrix.decoder.Decoder;
import com.google.zxing.datamatrix.detector.Detector;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

import java.util.List;
import java.util.Map;

/**
 * This implementation can detect and decode Data Matrix codes in an image.
 *
 */
public final class DataMatrixReader implements Reader {

    /**
     * One shared empty array, used because pure-barcode decoding finds no corner points.
     */
    public static final ResultPoint[] NO_POINTS = new ResultPoint[0];

    public final Decoder decoder = new Decoder();

    /**
     * Locates and decodes a Data Matrix code in an image.
     *
     * @return a Result containing encoded string and start/end of barcode
     * @throws NotFoundException if no Data Matrix Code can be found
     * @throws ChecksumException if a potential Data Matrix Code is found, but
     *                           did not decode correctly
     * @throws FormatException   if a Data Matrix Code cannot be decoded
     */
    @Override
    public Result decode(final BinaryBitmap image) throws ChecksumException, FormatException,
            NotFoundException {
        return decode(image, null);
    }

    @Override
    public void reset() {
        // do nothing
    }

    @Override
    public Result decode(final BinaryBitmap image, final Map hints) throws ChecksumException, FormatException,
            NotFoundException {

        final DecoderResult decoderResult;
        final ResultPoint[] points;
        // The key alone selects pure mode; its value is never read.
        if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            final BitMatrix bits = extractPureBits(image.getBlackMatrix());
            decoderResult = decoder.decode(bits);
            points = NO_POINTS;
        } else {
            final DetectorResult detectorResult = new Detector(image.getBlackMatrix()).detect();
            decoderResult = decoder.decode(detectorResult.getBits());
            points = detectorResult.getPoints();
        }
        final Result result = new Result(
                decoderResult.getText(),
                decoderResult.getRawBytes(),
                points,
                BarcodeFormat.DATA_MATRIX);
        // Metadata is added only when the decoder supplies it.
        final List byteSegments = decoderResult.getByteSegments();
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        final String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    /**
     * This method detects a code in a "pure" image -- that is, pure monochrome image
     * which contains only an unrotated, unskewed, image of a code, with some white border
     * around it. This is a specialized method that works exceptionally fast in this special
     * case.
     *
     */
    public static BitMatrix extractPureBits(final BitMatrix image) throws NotFoundException {

        final int[] leftTopBlack = image.getTopLeftOnBit();
        final int[] rightBottomBlack = image.getBottomRightOnBit();
        if (leftTopBlack == null || rightBottomBlack == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        final int moduleSize = moduleSize(leftTopBlack, image);

        int top = leftTopBlack[1];
        final int bottom = rightBottomBlack[1];
        int left = leftTopBlack[0];
        final int right = rightBottomBlack[0];

        final int matrixWidth = (right - left + 1) / moduleSize;
        final int matrixHeight = (bottom - top + 1) / moduleSize;
        if (matrixWidth <= 0 || matrixHeight <= 0) {
            throw NotFoundException.getNotFoundInstance();
        }

        // Push in the "border" by half the module width so that we start
        // sampling in the middle of the module. Just in case the image is a little
        // off, this will help recover.
        final int nudge = moduleSize / 2;
        top += nudge;
        left += nudge;


        // Now just read off the bits
        final BitMatrix bits = new BitMatrix(matrixWidth, matrixHeight);
        for (int y = 0; y < matrixHeight; y++) {
            final int iOffset = top + y * moduleSize;
            for (int x = 0; x < matrixWidth; x++) {
                // Each sample is taken one module step apart, starting half a module in.
                if (image.get(left + x * moduleSize, iOffset)) {
                    bits.set(x, y);
                }
            }
        }
        return bits;
    }

    // Measures the module size from the width of the black run starting at the top-left black pixel.
    public static int moduleSize(int[] leftTopBlack, BitMatrix image) throws NotFoundException {
        final int width = image.getWidth();

        // Walk right from the left-top corner until we hit a non-black pixel.
        int x = leftTopBlack[0];
        final int y = leftTopBlack[1];
        while (x < width && image.get(x, y)) {
            x++;
        }
        if (x == width) {
            throw NotFoundException.getNotFoundInstance();
        }

        final int moduleSize = x - leftTopBlack[0];
        if (moduleSize == 0) {
            throw NotFoundException.getNotFoundInstance();
        }
        return moduleSize;
    }
}
