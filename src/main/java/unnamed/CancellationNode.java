package unnamed;

/**
 * A handler registered with a job (its owner), run when the job is cancelled.
 */
public abstract class CancellationNode {
    public ViewNode owner;

    public ViewNode getOwner() {
        return owner;
    }

    /** The job this handler belongs to. */
    public ViewNode getChild() {
        return owner;
    }

    public abstract void onCancelled(Throwable cause);

    public abstract Object invoke(Object cause);
}
