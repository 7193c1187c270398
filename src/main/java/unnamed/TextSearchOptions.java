package unnamed;

/**
 * Options handed through to a CharSequenceMatcher; it holds nothing yet.
 */
public class TextSearchOptions {
}
