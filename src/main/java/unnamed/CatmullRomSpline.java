/*
 * Evaluates a one-dimensional Catmull-Rom segment through four control values, and it passes
 * through the middle two.
 */
package unnamed;

import java.io.Serializable;

public class CatmullRomSpline implements Serializable {

    private static final long serialVersionUID = -5882604157747552447L;

    private double point0, point1, point2, point3;

    public CatmullRomSpline(double point0, double point1, double point2, double point3) {
        super();
        this.point0 = point0;
        this.point1 = point1;
        this.point2 = point2;
        this.point3 = point3;
    }

    public double interpolate(double t) {
        // Cubic in t: t=0 returns point1 and t=1 returns point2. point0 and point3 only shape the
        // curve between them, and t outside 0..1 extrapolates.
        return 0.5 * ((2 * point1) + (-point0 + point2) * t
                + (2 * point0 - 5 * point1 + 4 * point2 - point3) * t * t
                + (-point0 + 3 * point1 - 3 * point2 + point3) * t * t * t);
    }

}
