/*
 * Tints a color to show elevation by blending the theme's overlay color over it, more strongly as
 * elevation grows. Only colors equal to the theme surface color, ignoring alpha, are tinted, and
 * only when the theme enables the overlay. The Context constructor reads the theme values once,
 * and the other constructor takes them directly.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;

public class ElevationColorOverlay {
    /**
     * Evaluates to 5 (255 × 0.02 = 5.1, rounded) and is used as the alpha of the accent layer.
     */
    public static final int ELEVATION_LIMIT = (int) Math.round(255 * 0.02d);
    public final int accentColor;
    public final float density;
    public final boolean enabled;
    public final int overlayColor;
    public final int surfaceColor;

    public ElevationColorOverlay(Context context) {
        this(
                ThemeAttrs.resolveBoolean(context, MaterialAttrs.elevationOverlayEnabled, false),
                ThemeColors.getThemeColor(context, MaterialAttrs.elevationOverlayColor, 0),
                ThemeColors.getThemeColor(context, MaterialAttrs.elevationOverlayAccentColor, 0),
                ThemeColors.getThemeColor(context, MaterialAttrs.colorSurface, 0),
                context.getResources().getDisplayMetrics().density);
    }

    public ElevationColorOverlay(boolean enabled, int overlayColor, int accentColor, int surfaceColor, float density) {
        this.enabled = enabled;
        this.overlayColor = overlayColor;
        this.accentColor = accentColor;
        this.surfaceColor = surfaceColor;
        this.density = density;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public int overlayIfSurface(int color, float elevation) {
        return this.enabled && isSurfaceColor(color) ? compositeOverlay(color, elevation) : color;
    }

    public int overlayOnSurface(float elevation) {
        return overlayIfSurface(this.surfaceColor, elevation);
    }

    public int compositeOverlay(int color, float elevation) {
        float alphaFactor = calculateOverlayAlpha(elevation);
        int alpha = Color.alpha(color);
        // Blends on an opaque copy of the color and puts the original alpha back at the end, so
        // the color's transparency is kept.
        int compositeColor = ThemeColors.blendColors(ColorMath.withAlpha(color, 255), this.overlayColor, alphaFactor);
        if (alphaFactor > 0.0f) {
            int accent = this.accentColor;
            if (accent != 0) {
                compositeColor = ThemeColors.compositeColors(compositeColor, ColorMath.withAlpha(accent, ELEVATION_LIMIT));
            }
        }
        return ColorMath.withAlpha(compositeColor, alpha);
    }

    public float calculateOverlayAlpha(float elevation) {
        float density = this.density;
        if (density <= 0.0f || elevation <= 0.0f) {
            return 0.0f;
        }
        // Example: an elevation equal to density gives log1p(1) ≈ 0.693; times 4.5 plus 2 is about
        // 5.12, so the result is about 0.051. The result never exceeds 1.
        return Math.min(((((float) Math.log1p(elevation / density)) * 4.5f) + 2.0f) / 100.0f, 1.0f);
    }

    public final boolean isSurfaceColor(int color) {
        // Alpha is ignored, so a half-transparent copy of the surface color still counts as
        // surface.
        return ColorMath.withAlpha(color, 255) == this.surfaceColor;
    }
}
