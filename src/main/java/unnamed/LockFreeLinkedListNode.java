package unnamed;

/**
 * A node of a lock-free linked list of waiting senders and receivers.
 */
public class LockFreeLinkedListNode {
    /** An operation being prepared on a node; it holds nothing of its own. */
    public static class PrepareOp {
    }
}
