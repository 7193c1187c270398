/*
 * Callback deciding whether a query matches under given text-search options.
 */
package unnamed;

public interface CharSequenceMatcher {
    boolean matches(CharSequence query, TextSearchOptions options, boolean showClear);
}
