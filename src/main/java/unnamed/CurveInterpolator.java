package unnamed;

/**
 * Smooths a line of points into a curve (a Catmull-Rom spline): each stretch between two inner
 * points gets the given number of steps, shaped by the points before and after it. The first and
 * last points only steer the curve.
 */
public final class CurveInterpolator {

    private CurveInterpolator() {
    }

    public static PlanarPoint[] interpolate(PlanarPoint[] points, int steps) {
        if (points == null || points.length < 4 || steps < 1) {
            return points;
        }
        int segments = points.length - 3;
        PlanarPoint[] out = new PlanarPoint[segments * steps + 1];
        int k = 0;
        for (int s = 0; s < segments; s++) {
            PlanarPoint p0 = points[s], p1 = points[s + 1], p2 = points[s + 2], p3 = points[s + 3];
            for (int i = 0; i < steps; i++) {
                double t = (double) i / steps;
                out[k++] = new PlanarPoint(spline(p0.getX(), p1.getX(), p2.getX(), p3.getX(), t),
                        spline(p0.getY(), p1.getY(), p2.getY(), p3.getY(), t));
            }
        }
        out[k] = points[points.length - 2];
        return out;
    }

    private static double spline(double a, double b, double c, double d, double t) {
        double t2 = t * t, t3 = t2 * t;
        return 0.5 * (2 * b + (c - a) * t + (2 * a - 5 * b + 4 * c - d) * t2 + (3 * b - a - 3 * c + d) * t3);
    }
}
