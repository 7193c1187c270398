package unnamed;

/**
 * AppCompat styleables that the copies read.
 */
final class StyleableIds {
    static final int[] ActionBar = androidx.appcompat.R.styleable.ActionBar;
    static final int ActionBar_height = androidx.appcompat.R.styleable.ActionBar_height;

    private StyleableIds() {
    }
}
