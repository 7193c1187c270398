/*
 * Declares a source that tests, takes and copies elements into an array from an offset.
 */
package unnamed;

public interface ElementSource {
    boolean accepts(Object element);

    Object take();

    void fill(Object[] array, int offset);
}
