/*
 * Holds the theme attribute ids that the copies read. Three come from the Material library's R
 * class, and the accent colour comes from the app's own R class.
 */
package unnamed;

/**
 * Material theme attributes that the copies read.
 */
final class MaterialAttrs {
    static final int colorSurface = com.google.android.material.R.attr.colorSurface;
    static final int elevationOverlayEnabled = com.google.android.material.R.attr.elevationOverlayEnabled;
    static final int elevationOverlayColor = com.google.android.material.R.attr.elevationOverlayColor;
    static final int elevationOverlayAccentColor = org.melriria.game.R.attr.elevationOverlayAccentColor;

    /**
     * The private constructor means no instance is ever made.
     */
    private MaterialAttrs() {
    }
}
