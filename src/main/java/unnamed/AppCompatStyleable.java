/*
 * Gives package code AppCompat's TextAppearance styleable array and the index of its textSize
 * entry within that array.
 */
package unnamed;

/**
 * AppCompat styleables that the copies read.
 */
final class AppCompatStyleable {
    static final int[] TextAppearance = androidx.appcompat.R.styleable.TextAppearance;
    static final int TextAppearance_android_textSize = androidx.appcompat.R.styleable.TextAppearance_android_textSize;

    private AppCompatStyleable() {
    }
}
