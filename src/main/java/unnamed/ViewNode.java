package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A job in a tree of jobs: attached to its parent through a handle, it is cancelled with its
 * parent, and a child's failure cancels it unless it handles that failure itself.
 */
public class ViewNode implements ConfigSource, CancellableChild, Flaggable {
    private final List<CancelHandler> children = new CopyOnWriteArrayList<>();
    private ChildHandle parentNode;
    private volatile boolean active;
    private volatile Throwable cancellationCause;

    public ViewNode(boolean active) {
        this.active = active;
    }

    /** Attaches this job to a parent job, so that cancelling the parent cancels this one too. */
    public void configure(ConfigSource parent) {
        if (parent instanceof ViewNode) {
            ViewNode parentJob = (ViewNode) parent;
            CancelHandler handle = new CancelHandler(this);
            handle.owner = parentJob;
            parentJob.children.add(handle);
            parentNode = handle;
            Throwable parentCause = parentJob.cancellationCause;
            if (parentCause != null) {
                handle.invoke(parentCause);
            }
        }
    }

    public ChildHandle getParentNode() {
        return parentNode;
    }

    public boolean isActive() {
        return active && cancellationCause == null;
    }

    public boolean isCancelled() {
        return cancellationCause != null;
    }

    /** Cancels this job and then its children. */
    public void cancel(Throwable cause) {
        if (cancellationCause != null) {
            return;
        }
        cancellationCause = cause != null ? cause : new java.util.concurrent.CancellationException("Job was cancelled");
        active = false;
        for (CancelHandler child : children) {
            child.invoke(cancellationCause);
        }
    }

    @Override
    public void onParentCancelled(ViewNode parent) {
        cancel(parent.cancellationCause);
    }

    /** A child failed: this job is cancelled with the failure; true when it took it. */
    public boolean onChildCancelled(Throwable cause) {
        cancel(cause);
        return true;
    }

    @Override
    public boolean isFlagged() {
        return false;
    }

    @Override
    public boolean isTerminal() {
        return false;
    }
}
