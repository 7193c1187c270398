package unnamed;

/**
 * Spherical geometry helpers (haversine) for SphericalUtil.
 */
final class MathUtil {
    private MathUtil() {
    }

    /** Wraps n into [min, max). */
    static double wrap(double n, double min, double max) {
        if (n >= min && n < max) {
            return n;
        }
        double range = max - min;
        return ((n - min) % range + range) % range + min;
    }

    /** Haversine of x. */
    static double hav(double x) {
        double sinHalf = Math.sin(x * 0.5);
        return sinHalf * sinHalf;
    }

    /** The angle whose haversine is x. */
    static double arcHav(double x) {
        return 2 * Math.asin(Math.sqrt(x));
    }

    /** Haversine of the angle between two points, given in radians. */
    static double havDistance(double lat1, double lat2, double dLng) {
        return hav(lat1 - lat2) + hav(dLng) * Math.cos(lat1) * Math.cos(lat2);
    }
}
