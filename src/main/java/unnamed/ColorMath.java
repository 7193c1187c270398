package unnamed;

import androidx.core.graphics.ColorUtils;

/**
 * Color arithmetic, through androidx's ColorUtils.
 */
final class ColorMath {
    private ColorMath() {
    }

    static int withAlpha(int color, int alpha) {
        return ColorUtils.setAlphaComponent(color, alpha);
    }

    /** The foreground drawn over the background. */
    static int composite(int foreground, int background) {
        return ColorUtils.compositeColors(foreground, background);
    }

    static double luminance(int color) {
        return ColorUtils.calculateLuminance(color);
    }
}
