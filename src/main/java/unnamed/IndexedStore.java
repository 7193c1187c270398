/*
 * Declares values stored and read by integer index, plus clearing.
 */
package unnamed;

public interface IndexedStore {
    void set(int idx, Object value);

    void clear();

    Object get(int idx);
}
