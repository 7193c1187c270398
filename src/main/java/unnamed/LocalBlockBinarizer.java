package unnamed;

import com.google.zxing.Binarizer;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;

/**
 * Local thresholding binarizer: the image is split into 8x8 pixel blocks, a black point is
 * estimated for each block, and each block is thresholded against the average black point of
 * the surrounding 5x5 blocks. Images too small for that fall back to the superclass.
 * <p>
 * The computed matrix is cached in a field, so an instance should only be used from one thread.
 */
public final class LocalBlockBinarizer extends GlobalHistogramBinarizer {
  // This class uses 5x5 blocks to compute local luminance, where each block is 8x8 pixels.
  // So this is the smallest dimension in each axis we can accept.
  private static final int BLOCK_SIZE_POWER = 3;
  private static final int BLOCK_SIZE = 1 << BLOCK_SIZE_POWER; // ...0100...00
  private static final int BLOCK_SIZE_MASK = BLOCK_SIZE - 1;   // ...0011...11
  /**
   * 8 * 5 = 40 pixels is the minimum width and height.
   */
  private static final int MINIMUM_DIMENSION = BLOCK_SIZE * 5;
  private static final int MIN_DYNAMIC_RANGE = 24;

  /**
   * Filled on the first getBlackMatrix call and returned unchanged afterwards.
   */
  public BitMatrix cachedMatrix;

  public LocalBlockBinarizer(LuminanceSource source) {
    super(source);
  }

  /**
   * Calculates the matrix on the first call and returns the cached result afterwards.
   */
  @Override
  public BitMatrix getBlackMatrix() throws NotFoundException {
    if (cachedMatrix != null) {
      return cachedMatrix;
    }
    LuminanceSource source = getLuminanceSource();
    int width = source.getWidth();
    int height = source.getHeight();
    if (width >= MINIMUM_DIMENSION && height >= MINIMUM_DIMENSION) {
      byte[] luminances = source.getMatrix();
      // Partial blocks are rounded up: width 45 gives 45>>3 = 5 full blocks, and 45&7 = 5 adds a
      // sixth.
      int subWidth = width >> BLOCK_SIZE_POWER;
      if ((width & BLOCK_SIZE_MASK) != 0) {
        subWidth++;
      }
      int subHeight = height >> BLOCK_SIZE_POWER;
      if ((height & BLOCK_SIZE_MASK) != 0) {
        subHeight++;
      }
      int[][] blackPoints = calculateBlackPoints(luminances, subWidth, subHeight, width, height);

      BitMatrix newMatrix = new BitMatrix(width, height);
      calculateThresholds(luminances, subWidth, subHeight, width, height, blackPoints, newMatrix);
      cachedMatrix = newMatrix;
    } else {
      // If the image is too small, fall back to the superclass approach.
      cachedMatrix = super.getBlackMatrix();
    }
    return cachedMatrix;
  }

  @Override
  public Binarizer createBinarizer(LuminanceSource source) {
    return new LocalBlockBinarizer(source);
  }

  // Thresholds every block against the average black point of the 5x5 blocks around it,
  // setting the matching bits in the matrix.
  public static void calculateThresholds(byte[] luminances, int subWidth, int subHeight,
                                          int width, int height, int[][] blackPoints, BitMatrix matrix) {
    int maxYOffset = height - BLOCK_SIZE;
    int maxXOffset = width - BLOCK_SIZE;
    for (int y = 0; y < subHeight; y++) {
      int yOffset = y << BLOCK_SIZE_POWER;
      // The last block is pulled back to end at the image edge and overlaps its neighbour. With
      // width 45, block 5 starts at 37 instead of 40.
      if (yOffset > maxYOffset) {
        yOffset = maxYOffset;
      }
	  // Centres are clamped to [2, sub-3] so the 5x5 window stays inside the grid; edge blocks
	  // reuse the window of the nearest inner block. This needs at least 5 blocks per axis, which
	  // MINIMUM_DIMENSION guarantees.
	  int top = clampBlockIndex(y, subHeight - 3);
      for (int x = 0; x < subWidth; x++) {
        int xOffset = x << BLOCK_SIZE_POWER;
        if (xOffset > maxXOffset) {
          xOffset = maxXOffset;
        }
		int left = clampBlockIndex(x, subWidth - 3);
        int sum = 0;
        for (int z = -2; z <= 2; z++) {
		  int[] blackRow = blackPoints[top + z];
          sum += blackRow[left - 2] + blackRow[left - 1] + blackRow[left] +
              blackRow[left + 1] + blackRow[left + 2];
        }
        // 25 is the number of blocks in the 5x5 window.
        int average = sum / 25;
        thresholdBlock(luminances, xOffset, yOffset, average, width, matrix);
      }
    }
  }

  public static int clampBlockIndex(int index, int limit) {
    return index < 2 ? 2 : Math.min(index, limit);
  }

  public static int[][] calculateBlackPoints(byte[] luminances, int subWidth, int subHeight,
                                              int width, int height) {
    int maxYOffset = height - BLOCK_SIZE;
    int maxXOffset = width - BLOCK_SIZE;
    int[][] blackPoints = new int[subHeight][subWidth];
    for (int y = 0; y < subHeight; y++) {
      int yOffset = y << BLOCK_SIZE_POWER;
      if (yOffset > maxYOffset) {
        yOffset = maxYOffset;
      }
      for (int x = 0; x < subWidth; x++) {
        int xOffset = x << BLOCK_SIZE_POWER;
        if (xOffset > maxXOffset) {
          xOffset = maxXOffset;
        }
        int sum = 0;
        int min = 0xFF;
        int max = 0;
        for (int yy = 0, offset = yOffset * width + xOffset; yy < BLOCK_SIZE; yy++, offset += width) {
          for (int xx = 0; xx < BLOCK_SIZE; xx++) {
            int pixel = luminances[offset + xx] & 0xFF;
            sum += pixel;
            // still looking for good contrast
            if (pixel < min) {
              min = pixel;
            }
            if (pixel > max) {
              max = pixel;
            }
          }
          // short-circuit min/max tests once dynamic range is met
          if (max - min > MIN_DYNAMIC_RANGE) {
            // finish the rest of the rows quickly
            for (yy++, offset += width; yy < BLOCK_SIZE; yy++, offset += width) {
              for (int xx = 0; xx < BLOCK_SIZE; xx++) {
                sum += luminances[offset + xx] & 0xFF;
              }
            }
          }
        }

        // The default estimate is the average of the values in the block.
        int average = sum >> (BLOCK_SIZE_POWER * 2);
        if (max - min <= MIN_DYNAMIC_RANGE) {
          // Low contrast block: default the black point to half the minimum.
          average = min / 2;

          // Only blocks with both upper and left neighbours qualify. The left neighbour counts
          // twice: (up + 2*left + upLeft) / 4.
          if (y > 0 && x > 0) {
            // Use the neighbouring black points instead when the block's minimum lies below them.
            int averageNeighborBlackPoint =
                (blackPoints[y - 1][x] + (2 * blackPoints[y][x - 1]) + blackPoints[y - 1][x - 1]) / 4;
            if (min < averageNeighborBlackPoint) {
              average = averageNeighborBlackPoint;
            }
          }
        }
        blackPoints[y][x] = average;
      }
    }
    return blackPoints;
  }

  public static void thresholdBlock(byte[] luminances, int xoffset, int yoffset, int threshold,
                                     int stride, BitMatrix matrix) {
    for (int y = 0, offset = yoffset * stride + xoffset; y < BLOCK_SIZE; y++, offset += stride) {
      for (int x = 0; x < BLOCK_SIZE; x++) {
        // Comparison needs to be <= so that black == 0 pixels are black even if the threshold is 0.
        if ((luminances[offset + x] & 0xFF) <= threshold) {
          matrix.set(xoffset + x, yoffset + y);
        }
      }
    }
  }

}
