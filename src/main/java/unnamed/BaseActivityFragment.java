package unnamed;

/**
 * A node of a lock-free linked list; it declares nothing of its own.
 */
public class BaseActivityFragment {
}
