package unnamed;

/**
 * A receiver waiting on a channel, or the channel's closed marker.
 */
public interface ViewModelHost {
    Symbol tryResumeReceive(Object value, LockFreeLinkedListNode.PrepareOp otherOp);

    void completeResumeReceive(Object token);

    ClosedChannel asReceiveClosed();
}
