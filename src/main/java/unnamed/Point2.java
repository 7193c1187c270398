package unnamed;

import com.google.zxing.ResultPoint;

/**
 * A point in an image, on zxing's ResultPoint.
 */
public class Point2 extends ResultPoint {
    public Point2(float x, float y) {
        super(x, y);
    }
}
