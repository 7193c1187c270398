package unnamed;

/**
 * Text checks.
 */
public final class mc4 {
    private mc4() {
    }

    /** True for null or empty text. */
    public static boolean a(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
