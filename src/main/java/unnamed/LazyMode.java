package unnamed;

/**
 * How a lazy value is made when several threads ask for it.
 */
public enum LazyMode {
    /** Made once, under a lock. */
    SYNCHRONIZED,
    /** Any thread may make it; the first value set is kept. */
    PUBLICATION,
    /** No locking; for one thread only. */
    NONE
}
