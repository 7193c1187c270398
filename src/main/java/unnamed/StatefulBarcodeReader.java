package unnamed;

import com.google.zxing.NotFoundException;

/**
 * A BarcodeReader that keeps its setup between images.
 */
public interface StatefulBarcodeReader extends BarcodeReader {
    DecodedBarcode decodeWithState(BarcodeImage image) throws NotFoundException;
}
