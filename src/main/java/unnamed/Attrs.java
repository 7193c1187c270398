/*
 * Aliases four Material attribute ids under short package-private names, so the copies can refer
 * to them without the long library path; the class holds only constants and cannot be
 * instantiated.
 */
package unnamed;

/**
 * Material theme attributes that the copies read.
 */
final class Attrs {
    static final int theme = com.google.android.material.R.attr.theme;
    static final int materialThemeOverlay = com.google.android.material.R.attr.materialThemeOverlay;
    static final int state_liftable = com.google.android.material.R.attr.state_liftable;
    static final int state_lifted = com.google.android.material.R.attr.state_lifted;

    private Attrs() {
    }
}
