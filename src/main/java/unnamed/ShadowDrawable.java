/*
 * Abstract Drawable with static helpers that, when the shadow is enabled, grow a shadow offset and
 * size by (1 − cos 45°) times shadowSize, about 0.293 per unit.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public abstract class ShadowDrawable extends Drawable {
    public static final double cos45;

    public static float adjustShadowOffset(float defaultOffset, float shadowSize,
            boolean shadowEnabled) {
        return shadowEnabled ? (float) ((1 - cos45) * shadowSize + defaultOffset) : defaultOffset;
    }

    public static float adjustShadowSize(float defaultShadowSize, float shadowSize,
            boolean shadowEnabled) {
        // Example: default 4 and shadowSize 10 give 6 + 2.93 = 8.93 when enabled, and plain 6 when
        // disabled.
        return shadowEnabled ? (float) ((1.5f * defaultShadowSize) + (1 - cos45) * shadowSize)
                : defaultShadowSize * 1.5f;
    }

    static {
        cos45 = Math.cos(Math.toRadians(45));
    }
}
