package unnamed;

/**
 * A sender waiting in a channel's queue.
 */
public abstract class Send extends LockFreeLinkedListNode {
    /** Tries to resume the sender; returns the resume token, or null when it can't be resumed. */
    public abstract Symbol tryResumeSend(LockFreeLinkedListNode.PrepareOp otherOp);

    public abstract void completeResumeSend();

    /** Resumes the sender because the channel was closed. */
    public abstract void resumeReceiver(ClosedChannel closed);

    public abstract ClosedChannel asSendClosed();
}
