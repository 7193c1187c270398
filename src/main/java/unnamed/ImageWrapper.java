/*
 * Pairs a DecodedBarcode with a CameraFrame. Options, bytes, metadata and text are read from the
 * source, while the bitmap and point mapping go through the transformer.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Wraps a source together with the transformer used for its bitmap and points.
 */
public class ImageWrapper {

    public final int version;
    public DecodedBarcode source;
    public CameraFrame transformer;

    public ImageWrapper(DecodedBarcode source, CameraFrame transformer) {
        // version is 2 for every instance.
        this.version = 2;
        this.source = source;
        this.transformer = transformer;
    }

    /******************************************************************************/
    // Helper methods

    public static List transformList(final List list, final CameraFrame transformer) {
        // Each element must be a Point2, or the cast throws. The result keeps the input's size and
        // order, with each entry mapped by transformer.mapPoint.
        List result = new ArrayList(list.size());
        for (Object item : list) {
            result.add(transformer.mapPoint((Point2) item));
        }
        return result;
    }

    /******************************************************************************/
    // APIs

    public DecodeOptions getOptions() {
        return source.getOptions();
    }

    public Bitmap getBitmap() {
        return transformer.decodeBitmap(null, 2);
    }

    public byte[] getBytes() {
        return source.getBytes();
    }

    public Map getMetadata() {
        return source.getMetadata();
    }

    public String getName() {
        // getName and toString both return the source's text.
        return source.getText();
    }

    @Override
    public String toString() {
        return source.getText();
    }
}
