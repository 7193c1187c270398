package unnamed;

/**
 * A source of texts by index; the default one has none.
 */
public class TextSource {
    private static final TextSource DEFAULT = new TextSource(new CharSequence[0]);

    public final CharSequence[] texts;

    public TextSource(CharSequence[] texts) {
        this.texts = texts;
    }

    public static TextSource getDefault() {
        return DEFAULT;
    }
}
