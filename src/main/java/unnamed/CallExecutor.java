/*
 * Decodes a barcode from a luminance image by wrapping it in a hybrid binarizer and a
 * BarcodeImage, then passing it to the wrapped reader. Points given to setListener collect in a
 * list that each request clears first, and the reader is reset after every attempt.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class CallExecutor implements ListenerHolder {
    public BarcodeReader delegate;
    public List listeners;

    public CallExecutor(BarcodeReader callable) {
        this.listeners = new ArrayList();
        delegate = callable;

    }

    public DecodedBarcode executeRequest(BarcodeImage request) {
        // Clearing here means getListeners afterwards returns only points added since this request
        // began.
        this.listeners.clear();

        DecodedBarcode result = null;
        try {
            if (delegate instanceof StatefulBarcodeReader) {
                result = ((StatefulBarcodeReader) delegate).decodeWithState(request);
            } else {
                result = delegate.decode(request);
            }
        } catch (Exception e) {
            // a failed decode yields null
        } finally {
            // Runs even when decoding throws, so the reader starts each request from a reset
            // state.
            delegate.reset();
        }

        return result;
    }

    @Override
    public void setListener(Point2 listener) {
        this.listeners.add(listener);
    }

    public DecodedBarcode execute(LuminanceSource image) {
        BarcodeImage request = createRequest(image);

        return this.executeRequest(request);
    }

    public List getListeners() {
        return new ArrayList(this.listeners);
    }

    public BarcodeImage createRequest(LuminanceSource image) {
        HybridBinarizer binarizer = new HybridBinarizer(image);
        return new BarcodeImage(binarizer);
    }
}
