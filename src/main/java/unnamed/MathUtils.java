/*
 * Numeric and text checks that need no state, each working on its arguments alone.
 */
package unnamed;

import android.text.TextUtils;

/**
 * Small numeric helpers.
 */
public final class MathUtils {

    private MathUtils() {
    }

    public static int toInt(long value) {
        // The cast keeps only the low 32 bits, so 4294967297L becomes 1 with no error.
        return (int) value;
    }

    public static int signum(int value) {
        return Integer.signum(value);
    }

    public static double round(double value, int decimals) {
        // For example, round(1.26, 1) multiplies by 10 to get 12.6, rounds to 13, then divides to
        // get 1.3.
        double factor = Math.pow(10, decimals);
        return Math.round(value * factor) / factor;
    }

    public static float interpolate(float start, float end, float fraction) {
        return start + (end - start) * fraction;
    }

    public static boolean hasValue(String value) {
        // The literal text "null", in any case, counts as no value.
        return !TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value);
    }

    /**
     * A version is dot-separated numbers, such as 1.4.12.
     */
    public static boolean isValidVersion(String version) {
        return version != null && version.matches("\\d+(\\.\\d+)*");
    }
}
