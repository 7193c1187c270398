package unnamed;

import android.os.Build;

/**
 * Fails when the API 31 edge effect calls are not there.
 */
final class EdgeEffectApi31Guard {
    private EdgeEffectApi31Guard() {
    }

    static void check() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            throw new UnsupportedOperationException("EdgeEffect(Context, AttributeSet) needs API 31");
        }
    }
}
