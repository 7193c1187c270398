package unnamed;

/**
 * Writes location rows; LocationDao hands its batched inserts to it.
 */
public interface LocationStore {

    void insert(Object[] items);
}
