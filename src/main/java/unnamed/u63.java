package unnamed;

/**
 * A subscription that is also a queue its items can be offered to.
 */
public interface u63 {
    boolean offer(Object item);
}
