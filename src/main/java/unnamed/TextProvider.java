/*
 * Supplies text by index; EMPTY is a shared instance built from the default TextSource.
 */
package unnamed;

public interface TextProvider {

  final static TextProvider EMPTY = new BasicTextProvider(TextSource.getDefault());

  CharSequence getText(int index);
}
