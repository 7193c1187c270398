package unnamed;

import android.graphics.BlendMode;
import android.graphics.PorterDuff;

import androidx.core.graphics.BlendModeCompat;

/**
 * The platform blend modes for a BlendModeCompat.
 */
final class BlendModes {
    private BlendModes() {
    }

    /** The PorterDuff mode of the same effect, or null where there is none. */
    static PorterDuff.Mode toPorterDuffMode(BlendModeCompat mode) {
        if (mode == null) {
            return null;
        }
        switch (mode) {
            case PLUS:
                return PorterDuff.Mode.ADD;
            case MODULATE:
                return PorterDuff.Mode.MULTIPLY;
            case MULTIPLY:
                return null;
            default:
                try {
                    return PorterDuff.Mode.valueOf(mode.name());
                } catch (IllegalArgumentException e) {
                    return null;
                }
        }
    }

    /** API 29 blend modes, which exist for every BlendModeCompat. */
    static final class BlendModeApi29 {
        private BlendModeApi29() {
        }

        static Object toBlendMode(BlendModeCompat mode) {
            return mode == null ? null : BlendMode.valueOf(mode.name());
        }
    }
}
