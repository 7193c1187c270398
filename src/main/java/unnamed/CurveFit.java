/*
 * The constructor computes one tangent per sample and column, once. getPos evaluates the cubic
 * Hermite segment between neighbouring samples and getSlope its derivative, and both use segment
 * to find the interval. times must be ascending and distinct. The arrays are stored as given, so
 * later changes to them alter the curve.
 */
package unnamed;

/**
 * A monotone cubic curve through sample points (Fritsch-Carlson tangents), one curve per column
 * of values. Outside the sample range the end slopes continue the curve in a straight line.
 */
public class CurveFit {
    public final double[] times;
    public final double[][] values;
    public final double[][] tangents;

    public CurveFit(double[] times, double[][] values) {
        this.times = times;
        this.values = values;
        int n = times.length;
        // values needs at least one row; with zero samples values[0] throws.
        int columns = values[0].length;
        tangents = new double[n][columns];
        for (int j = 0; j < columns; j++) {
            double[] secants = new double[Math.max(n - 1, 0)];
            for (int i = 0; i < n - 1; i++) {
                secants[i] = (values[i + 1][j] - values[i][j]) / (times[i + 1] - times[i]);
            }
            for (int i = 0; i < n; i++) {
                if (n == 1) {
                    tangents[i][j] = 0;
                } else if (i == 0) {
                    tangents[i][j] = secants[0];
                } else if (i == n - 1) {
                    tangents[i][j] = secants[n - 2];
                } else {
                    // An interior tangent is the mean of the neighbouring secants, or 0 at a local
                    // extremum where their signs differ. For example, secants 2 and 4 give 3,
                    // while secants 2 and -1 give 0.
                    tangents[i][j] = Math.signum(secants[i - 1]) != Math.signum(secants[i])
                            ? 0 : (secants[i - 1] + secants[i]) / 2;
                }
            }
            for (int i = 0; i < n - 1; i++) {
                // A flat segment forces both end tangents to 0 so the curve cannot overshoot
                // between equal values.
                if (secants[i] == 0) {
                    tangents[i][j] = 0;
                    tangents[i + 1][j] = 0;
                } else {
                    double a = tangents[i][j] / secants[i];
                    double b = tangents[i + 1][j] / secants[i];
                    double h = Math.hypot(a, b);
                    // If the tangent ratios a and b lie outside the circle of radius 3, both are
                    // scaled onto it, which keeps the segment monotone. For example, a=4 and b=3
                    // give h=5 and scale 0.6.
                    if (h > 3) {
                        double scale = 3 / h;
                        tangents[i][j] = scale * a * secants[i];
                        tangents[i + 1][j] = scale * b * secants[i];
                    }
                }
            }
        }
    }

    public double getPos(double t, int column) {
        int n = times.length;
        if (t <= times[0]) {
            return values[0][column] + (t - times[0]) * tangents[0][column];
        }
        if (t >= times[n - 1]) {
            return values[n - 1][column] + (t - times[n - 1]) * tangents[n - 1][column];
        }
        int i = segment(t);
        double h = times[i + 1] - times[i];
        double x = (t - times[i]) / h;
        double x2 = x * x;
        double x3 = x2 * x;
        return (2 * x3 - 3 * x2 + 1) * values[i][column]
                + (x3 - 2 * x2 + x) * h * tangents[i][column]
                + (-2 * x3 + 3 * x2) * values[i + 1][column]
                + (x3 - x2) * h * tangents[i + 1][column];
    }

    public double getSlope(double t, int column) {
        int n = times.length;
        if (t <= times[0]) {
            return tangents[0][column];
        }
        if (t >= times[n - 1]) {
            return tangents[n - 1][column];
        }
        int i = segment(t);
        double h = times[i + 1] - times[i];
        double x = (t - times[i]) / h;
        double x2 = x * x;
        return ((6 * x2 - 6 * x) * values[i][column]
                + (3 * x2 - 4 * x + 1) * h * tangents[i][column]
                + (-6 * x2 + 6 * x) * values[i + 1][column]
                + (3 * x2 - 2 * x) * h * tangents[i + 1][column]) / h;
    }

    private int segment(double t) {
        int i = 0;
        // A linear scan capped at n-2 so that i+1 stays in range; callers have already handled t
        // outside the sample range.
        while (i < times.length - 2 && t >= times[i + 1]) {
            i++;
        }
        return i;
    }
}
