/*
 * Carries the barcode format reported with a decoded result, read back through getFormat or as
 * text.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;

/**
 * The format a barcode was decoded as.
 */
public final class DecodeOptions {
    public final BarcodeFormat format;

    public DecodeOptions(BarcodeFormat format) {
        this.format = format;
    }

    public BarcodeFormat getFormat() {
        return format;
    }

    @Override
    public String toString() {
        // String.valueOf turns a null format into "null" rather than throwing.
        return String.valueOf(format);
    }
}
