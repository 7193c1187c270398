package unnamed;

/**
 * A child job, told when its parent is cancelled.
 */
public interface CancellableChild {
    void onParentCancelled(ViewNode parent);
}
