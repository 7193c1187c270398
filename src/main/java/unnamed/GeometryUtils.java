package unnamed;

/**
 * Stateless helpers over scalar coordinates and floats.
 */
public abstract class GeometryUtils {

    /**
     * Linear interpolation between two scalars.
     *
     * @param from start value
     * @param to   end value
     * @param t    blend factor in {@code [0, 1]}
     * @return the interpolated value
     *
     * <p>Relation: {@code lerp(from, to, t) == (1f - t) * from + t * to}.
     */
    public static float lerp(float from, float to, float t) {
        // Example: lerp(10, 20, 0.25) = 0.75*10 + 0.25*20 = 12.5. t is not clamped, so values
        // outside [0, 1] extrapolate.
        return (1f - t) * from + t * to;
    }

    /**
     * Distance between two points.
     *
     * @param x1 source X
     * @param y1 source Y
     * @param x2 destination X
     * @param y2 destination Y
     * @return {@code sqrt((x2 - x1)^2 + (y2 - y1)^2)}
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        // Example: (0,0) to (3,4) gives 5. hypot avoids overflow in the squared terms.
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * Largest distance from the point {@code (x, y)} to a corner of the
     * rectangle spanned by {@code (x1, y1)} and {@code (x2, y2)}.
     *
     * @param x  point X
     * @param y  point Y
     * @param x1 first corner X
     * @param y1 first corner Y
     * @param x2 opposite corner X
     * @param y2 opposite corner Y
     * @return the longest of the four corner distances
     */
    public static float maxEdgeLength(float x, float y, float x1, float y1, float x2, float y2) {
        // Example: point (0,0) with corners (1,1) and (3,4) gives distances of about 1.41, 3.16, 5
        // and 4.12, so 5.
        float e1 = distance(x, y, x1, y1);
        float e2 = distance(x, y, x2, y1);
        float e3 = distance(x, y, x2, y2);
        float e4 = distance(x, y, x1, y2);
        return maxOf4(e1, e2, e3, e4);
    }

    /**
     * Largest of four values.
     */
    public static float maxOf4(float a, float b, float c, float d) {
        // Comparisons are strict, so on ties a later argument is returned with the same value. Any
        // comparison with NaN is false, so the result falls through toward d.
        if (a > b && a > c && a > d) return a;
        if (b > c && b > d) return b;
        if (c > d) return c;
        return d;
    }

    /**
     * Threshold check.
     *
     * @param current    the current value
     * @param total      the target value
     * @param perSegment offset added to {@code current}
     * @return {@code true} when {@code current + perSegment >= total}.
     */
    public static boolean reachesThreshold(float current, float total, float perSegment) {
        // Equality counts: current 7, perSegment 3 and total 10 return true.
        return current + perSegment >= total;
    }
}
