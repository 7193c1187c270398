package unnamed;

/**
 * A TextProvider over a TextSource; an index outside it gives an empty text.
 */
public class BasicTextProvider implements TextProvider {
    public final TextSource source;

    public BasicTextProvider(TextSource source) {
        this.source = source;
    }

    @Override
    public CharSequence getText(int index) {
        return index >= 0 && index < source.texts.length ? source.texts[index] : "";
    }
}
