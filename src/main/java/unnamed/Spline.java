package unnamed;

/**
 * A curve through sample points, read per column at a time t. The curves name their reads in two
 * ways (evaluate/derivative and interpolate/slopeAt); each name of a pair answers through the one
 * that the curve implements.
 */
public abstract class Spline {
    public double evaluate(double t, int column) {
        return interpolate(t, column);
    }

    public double interpolate(double t, int column) {
        return evaluate(t, column);
    }

    public void evaluateWithDerivative(double t, double[] out) {
        interpolateInto(t, out);
    }

    public void interpolateInto(double t, double[] out) {
        evaluateWithDerivative(t, out);
    }

    public void evaluateFloat(double t, float[] out) {
        interpolateFloats(t, out);
    }

    public void interpolateFloats(double t, float[] out) {
        evaluateFloat(t, out);
    }

    public double derivative(double t, int column) {
        return slopeAt(t, column);
    }

    public double slopeAt(double t, int column) {
        return derivative(t, column);
    }

    public void derivativeInto(double t, double[] out) {
        slopesInto(t, out);
    }

    public void slopesInto(double t, double[] out) {
        derivativeInto(t, out);
    }

    public double[] getBreakpoints() {
        return getXValues();
    }

    public double[] getXValues() {
        return getBreakpoints();
    }
}
