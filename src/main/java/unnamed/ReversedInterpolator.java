package unnamed;

import android.animation.TimeInterpolator;

/**
 * Mirrors the wrapped curve's output: with a linear curve, input 0.25 gives 0.75, so values run
 * from 1 to 0.
 */
public class ReversedInterpolator implements TimeInterpolator {

    public final TimeInterpolator interpolator;

    public ReversedInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * Returns the original interpolator, or the {@link ReversedInterpolator} wrapper around one
     * depending on the {@code isEntering} flag.
     */
    public static TimeInterpolator reverseIf(
            boolean isEntering, TimeInterpolator interpolator) {
        // Entering keeps the curve unchanged; any other case gets the mirrored version.
        return isEntering
                ? interpolator
                : new ReversedInterpolator(interpolator);
    }

    @Override
    public float getInterpolation(float input) {
        return 1 - interpolator.getInterpolation(input);
    }
}
