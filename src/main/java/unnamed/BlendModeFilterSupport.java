package unnamed;

import android.os.Build;

/**
 * Fails when BlendModeColorFilter (API 29) is not there.
 */
final class BlendModeFilterSupport {
    private BlendModeFilterSupport() {
    }

    static void check() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            throw new UnsupportedOperationException("BlendModeColorFilter needs API 29");
        }
    }
}
