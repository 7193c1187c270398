/*
 * Blends two 3x3 matrices entry by entry for animations, reusing its own arrays and result matrix
 * across calls.
 */
package unnamed;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

public abstract class MatrixEvaluator implements TypeEvaluator {
    public final float[] startValues = new float[9];
    public final float[] endValues = new float[9];
    /**
     * Returned by every interpolate call, so the next call overwrites what an earlier caller
     * received.
     */
    public final Matrix result = new Matrix();

    public Matrix interpolate(float fraction, Matrix startValue, Matrix endValue) {
        startValue.getValues(startValues);
        endValue.getValues(endValues);
        for (int i = 0; i < 9; i++) {
            // Each of the nine entries is interpolated linearly, e.g. start 2, end 6, fraction 0.25
            // gives 3.
            endValues[i] = startValues[i] + (endValues[i] - startValues[i]) * fraction;
        }
        result.setValues(endValues);
        return result;
    }
}
