package unnamed;

/**
 * Exposes a cropped region of a luminance byte array, optionally mirrored horizontally.
 */
public final class CroppedImageSource extends LuminanceSourceBase {

  public final byte[] data;
  public final int dataWidth;
  public final int dataHeight;
  public final int left;
  public final int top;

  public CroppedImageSource(byte[] image, int dataWidth, int dataHeight,
                            int left, int top, int width, int height, boolean reverseHorizontal) {
      super(width, height);

      if (left + width > dataWidth || top + height > dataHeight)
          throw new IllegalArgumentException(
              "Crop rectangle does not fit within image data.");

      // The array is kept, not copied. Mirroring rewrites the caller's bytes, and getMatrix may
      // return this same array.
      data = image;
      this.dataWidth = dataWidth;
      this.dataHeight = dataHeight;
      this.left = left;
      this.top = top;

    // Mirroring happens once, in place, so getRow and getMatrix need no flip.
    if (reverseHorizontal)
        this.mirrorRows(width, height);
  }

  @Override
  public byte[] getRow(int y, byte[] row) {
    if (y < 0 || y >= getHeight())
        throw new IllegalArgumentException("Requested row is outside the image: " + y);

    int width = getWidth();
    // A null or too-short row is replaced. A longer row is reused, and bytes past width are left
    // untouched.
    if (row == null || row.length < width)
        row = new byte[width];

    // Row start in the full image: top 20, y 5, dataWidth 640 and left 10 give 16010.
    int offset = (y + top) * dataWidth + left;
    System.arraycopy(data, offset, row, 0, width);
    return row;
  }

  @Override
  public byte[] getMatrix() {
    int width = getWidth();
    int height = getHeight();

    // If the caller asks for the entire underlying image, save the copy and give them the original data.
      if (width == dataWidth && height == dataHeight)
          return data;

    int area = width * height;
    byte[] matrix = new byte[area];
    int inputOffset = top * dataWidth + left;

    // If the width matches the full width of the underlying data, perform a single copy.
      if (width == dataWidth) {
        System.arraycopy(data, inputOffset, matrix, 0, area);
        return matrix;
    }

    // Otherwise copy one cropped row at a time.
      for (int y = 0; y < height; y++) {
      int outputOffset = y * width;
        System.arraycopy(data, inputOffset, matrix, outputOffset, width);
      inputOffset += dataWidth;
    }
    return matrix;
  }

  public final void mirrorRows(int width, int height) {
      byte[] image = this.data;

      for (int y = 0, rowStart = top * dataWidth + left; y < height; y++, rowStart += dataWidth) {

          // With an odd width, the middle byte stays in place.
          int middle = rowStart + width / 2;
          for (int x1 = rowStart, x2 = rowStart + width - 1; x1 < middle; x1++, x2--) {
              byte tempXor = image[x1];
              image[x1] = image[x2];
              image[x2] = tempXor;
        }
      }
  }
}
