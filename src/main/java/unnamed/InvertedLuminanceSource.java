/*
 * Wraps another luminance source and reports every value flipped: rows and the matrix are read
 * from the delegate, and each byte becomes 255 minus its unsigned value. Rotating rotates the
 * delegate and wraps the result again, so the rotated source is still inverted.
 */
package unnamed;

/**
 * A LuminanceSource that reads another one inverted: each luminance value l becomes 255 - l.
 */
public final class InvertedLuminanceSource extends LuminanceSource {
    public final LuminanceSource delegate;

    public InvertedLuminanceSource(LuminanceSource delegate) {
        super(delegate.getWidth(), delegate.getHeight());
        this.delegate = delegate;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        row = delegate.getRow(y, row);
        int width = getWidth();
        for (int i = 0; i < width; i++) {
            // The mask reads the byte as unsigned, so byte -1 (255) becomes 0, and byte 0 becomes
            // 255, which is stored as -1.
            row[i] = (byte) (255 - (row[i] & 0xFF));
        }
        return row;
    }

    @Override
    public byte[] getMatrix() {
        byte[] matrix = delegate.getMatrix();
        byte[] inverted = new byte[matrix.length];
        for (int i = 0; i < matrix.length; i++) {
            inverted[i] = (byte) (255 - (matrix[i] & 0xFF));
        }
        return inverted;
    }

    @Override
    public boolean isRotateSupported() {
        return delegate.isRotateSupported();
    }

    /** Inverting again gives the original source back. */
    @Override
    public LuminanceSource invert() {
        return delegate;
    }

    @Override
    public LuminanceSource rotateCounterClockwise() {
        return new InvertedLuminanceSource(delegate.rotateCounterClockwise());
    }
}
