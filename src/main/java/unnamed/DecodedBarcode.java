/*
 * Holds one barcode result as ZXing decodes it: text, raw bytes, corner points and format, set
 * once. Metadata is the only part that can change, filled entry by entry after construction.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import java.util.EnumMap;
import java.util.Map;

/**
 * A decoded barcode: its text, raw bytes, the points it was found at, its format and metadata.
 */
public final class DecodedBarcode {
    public final String text;
    public final byte[] bytes;
    public final ResultPoint[] points;
    public final BarcodeFormat format;
    /**
     * Stays null until the first putMetadata, so callers of getMetadata must allow for null.
     */
    public Map metadata;

    public DecodedBarcode(String text, byte[] bytes, ResultPoint[] points, BarcodeFormat format) {
        this.text = text;
        this.bytes = bytes;
        this.points = points;
        this.format = format;
    }

    public String getText() {
        return text;
    }

    /**
     * Returns the array passed to the constructor itself, so changes to it show in this result.
     */
    public byte[] getBytes() {
        return bytes;
    }

    public ResultPoint[] getPoints() {
        return points;
    }

    /**
     * Builds a new DecodeOptions around the format on every call.
     */
    public DecodeOptions getOptions() {
        return new DecodeOptions(format);
    }

    public Map getMetadata() {
        return metadata;
    }

    public void putMetadata(ResultMetadataType type, Object value) {
        if (metadata == null) {
            // An EnumMap keyed by ResultMetadataType, so each type holds one value and a later put
            // replaces it.
            metadata = new EnumMap(ResultMetadataType.class);
        }
        metadata.put(type, value);
    }

    @Override
    public String toString() {
        return text;
    }
}
