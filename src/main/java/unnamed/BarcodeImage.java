package unnamed;

import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;

/**
 * An image to decode, as its binarizer sees it, on zxing's BinaryBitmap.
 */
public final class BarcodeImage {
    public final BinaryBitmap bitmap;

    public BarcodeImage(Binarizer binarizer) {
        this.bitmap = new BinaryBitmap(binarizer);
    }

    /** The black and white matrix of the image. */
    public BitMatrix getMatrix() throws NotFoundException {
        return bitmap.getBlackMatrix();
    }
}
