package unnamed;

/**
 * AppCompat theme attributes that the copies read.
 */
final class ThemeAttrIds {
    static final int actionBarStyle = androidx.appcompat.R.attr.actionBarStyle;

    private ThemeAttrIds() {
    }
}
