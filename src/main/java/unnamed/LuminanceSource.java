package unnamed;

/**
 * Abstracts bitmap implementations into a source of greyscale luminance values.
 */
public abstract class LuminanceSource {
    public final int width;
    public final int height;

    public LuminanceSource (int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Fetches one row of luminance data. Values range from 0 (black) to 255 (white)
     * and are read with {@code & 0xff}.
     * @param y The row to fetch.
     * @param row An optional preallocated array. Always use the returned object.
     * @return An array containing the luminance data.
     */
    public abstract byte[] getRow (int y, byte[] row);

    /**
     * Fetches luminance data for the whole bitmap.
     *
     * @return An array of luminance values.
     */
    public abstract byte[] getMatrix ();
    /**
     * @return The width of the bitmap.
     */
    public final int getWidth () {
        return width;
    }

    /**
     * @return The height of the bitmap.
     */
    public final int getHeight () {
        return height;
    }

    /**
     * @return Whether this source supports rotation.
     */
    public boolean isRotateSupported () {return false;}

    /**
     * @return A wrapper of this {@code LuminanceSource} which inverts the luminances it returns.
     */
    public LuminanceSource invert () {
        return new InvertedLuminanceSource(this);
    }

    /**
     * @return This {@code LuminanceSource} rotated 90 degrees counterclockwise.
     *
     * @throws UnsupportedOperationException
     * if rotation is not supported by this {@code LuminanceSource}.
     *
     * @see #isRotateSupported()
     */
    public LuminanceSource rotateCounterClockwise () {
        throw new UnsupportedOperationException("This luminance source does not support rotation by 90 degrees.");
    }

    @Override
    public final String toString () {
        int width = this.width;
        byte[] row = new byte[width];
        // One char per pixel plus a newline per row, e.g. 4 wide by 3 high gives 3 * (4 + 1) = 15.
        StringBuilder result = new StringBuilder(height * (width + 1));
        for (int y = 0; y < height; y++) {
            // getRow may return a different array, so the result is kept and passed back on the
            // next row.
            row = getRow(y, row);
            for (int x = 0; x < this.width; x++) {
                // Makes the signed byte 0..255, e.g. byte -1 becomes 255.
                int luminance = row[x] & 0xFF;
                char c;
                // Four bands of 64 each: 0-63 '#', 64-127 '+', 128-191 '.', 192-255 space. Darker
                // pixels print denser.
                if (luminance < 0x40) {
                    c = '#';
                } else if (luminance < 0x80) {
                    c = '+';
                } else if (luminance < 0xC0) {
                    c = '.';
                } else {
                    c = ' ';
                }
                result.append(c);
            }
            result.append('\n');
        }
        return result.toString();
    }
}
