/*
 * Holds a 2D point with a sample count and the mean z of those samples. merge folds one more
 * sample into a new immutable point by weighted averaging, and matches tests whether a sample lies
 * inside a square window around the point.
 */
package unnamed;

public final class CountedPoint extends Point2 {
    public final int count;
    public final float meanZ;

    public CountedPoint(final float x, final float y, final float z) {
        this(x, y, z, 1);
    }

    public CountedPoint(final float x, final float y, final float z, final int count) {
        super(x, y);
        this.meanZ = z;
        this.count = count;
    }

    // z doubles as the allowed distance from this point and is compared with the mean
    public boolean matches(final float z, final float y, final float x) {
        if (Math.abs(y - getY()) <= z && Math.abs(x - getX()) <= z) {
            final float dz = Math.abs(z - meanZ);
            // Accepts when z is within 1 of meanZ or within meanZ itself. For example, meanZ 5 and
            // z 9 give dz 4, which is accepted.
            return dz <= 1 || dz <= meanZ;
        }
        return false;
    }

    public CountedPoint merge(final float y, final float x, final float z) {
        final int count1 = 1 + count;
        // Weighted by the old count: with count 1, getX 2 and new x 4, the new x is (4 + 1*2) / 2
        // = 3, and the count becomes 2.
        return new CountedPoint((x + count * getX()) / count1, (y + count * getY()) / count1, (z + count * meanZ) / count1, count1);
    }

    public int getCount() {
        return count;
    }

    public float getMeanZ() {
        return meanZ;
    }
}
