/*
 * Utility with a private constructor that wraps the API 29 BlendModeColorFilter constructor and
 * returns a ColorFilter for a color and mode.
 */
package unnamed;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.ColorFilter;

/**
 * Creates blend mode color filters (API 29).
 */
final class BlendModeFilterFactory {
    private BlendModeFilterFactory() {
    }

    static ColorFilter create(int color, BlendMode mode) {
        return new BlendModeColorFilter(color, mode);
    }
}
