/*
 * Parses a comma-separated list inside parentheses into an easing curve: the values are spaced
 * evenly over 0 to 1, extended with shifted copies on both sides, and fitted by CurveFit, which
 * then answers value and slope queries.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Arrays;

public class SplineFunction extends EasingFunction {
    public CurveFit spline;
    public SplineFunction(String args) {
        this.definition = args;
        // The array is trimmed to the parsed count by copyOf below.
        double[] points = new double[args.length()/2];
        int pos = args.indexOf('(')+1;
        int end = args.indexOf(',', pos);
        int index = 0;

        // For "spline(0, 0.5, 1)" this loop reads 0 and 0.5; the last number, which ends at ')',
        // is read after the loop.
        while (end != -1) {
            points[index++] = Double.parseDouble(args.substring(pos, end).trim());
            pos = end+1;
            end = args.indexOf(',', pos);
        }
        end = args.indexOf(')', pos);
        points[index++] = Double.parseDouble(args.substring(pos, end).trim());
        spline = createSpline(Arrays.copyOf(points, index));

    }

    /**
     * turn into a splineFunction
     */
    public static CurveFit createSpline(double[] points) {

        int total = points.length*3-2;
        int offset = points.length-1;
        // With points 0, 0.5 and 1, offset is 2, h is 0.5 and there are seven samples; indexes 2
        // to 4 hold the points at 0, 0.5 and 1, and index 5 holds 1.5 at 1.5.
        double h = 1.0/offset;
        double[][] x = (double[][]) Array.newInstance(double.class, total, 1);
        double[] y = new double[total];
        for (int i = 0; i < points.length; i++) {
            double point = points[i];
            x[i+offset][0]=point;
            y[i+offset] = i*h;
            if (i>0) {
                x[i+2*offset][0]= point+1;
                y[i+2*offset] = i*h + 1;
                x[i-1][0]= point - 1-h;
                y[i-1] = i*h + -1-h;
            }
        }
        CurveFit spline = new CurveFit(y,x);
        System.out.println(" 0 "+spline.getPos(0, 0));
        System.out.println(" 1 "+spline.getPos(1, 0));
        return spline;
    }

    @Override
    public double evaluate(double x) {
        return spline.getPos(x, 0);
    }

    @Override
    public double derivative(double x) {
        return spline.getSlope(x, 0);
    }
}
