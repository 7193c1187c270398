/*
 * Lets zxing work on this program's own LuminanceSource. SourceAdapter serves that source's rows
 * and matrix as a zxing source, and the black row and matrix requests are forwarded to a zxing
 * HybridBinarizer built over the same adapter.
 */
package unnamed;

import com.google.zxing.Binarizer;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;

/**
 * zxing's HybridBinarizer over one of the copy's LuminanceSources.
 */
public final class HybridBinarizer extends Binarizer {
    public final com.google.zxing.common.HybridBinarizer delegate;

    public HybridBinarizer(LuminanceSource source) {
        this(new SourceAdapter(source));
    }

    HybridBinarizer(com.google.zxing.LuminanceSource source) {
        // The superclass and the delegate receive the same zxing source, so the source this
        // binarizer reports is the one the delegate thresholds.
        super(source);
        this.delegate = new com.google.zxing.common.HybridBinarizer(source);
    }

    @Override
    public BitArray getBlackRow(int y, BitArray row) throws NotFoundException {
        return delegate.getBlackRow(y, row);
    }

    @Override
    public BitMatrix getBlackMatrix() throws NotFoundException {
        return delegate.getBlackMatrix();
    }

    @Override
    public Binarizer createBinarizer(com.google.zxing.LuminanceSource source) {
        // zxing passes its own source type here, so the package constructor is used and no adapter
        // is wrapped around it.
        return new HybridBinarizer(source);
    }

    /** Hands zxing the rows and matrix of a LuminanceSource. */
    static final class SourceAdapter extends LuminanceSourceBase {
        final LuminanceSource source;

        SourceAdapter(LuminanceSource source) {
            // Width and height are read once here, so the wrapped source must keep its size
            // afterwards.
            super(source.getWidth(), source.getHeight());
            this.source = source;
        }

        @Override
        public byte[] getRow(int y, byte[] row) {
            return source.getRow(y, row);
        }

        @Override
        public byte[] getMatrix() {
            return source.getMatrix();
        }
    }
}
