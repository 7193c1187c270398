/*
 * Computes once, at construction, whether any node above it is flagged, reports that as its own
 * flag, and is always terminal.
 */
package unnamed;

public class ParentFlagChecker extends ViewNode implements Flaggable {
    public final boolean enabled;

    public ParentFlagChecker(ConfigSource config) {
        super(true);
        // configure runs before the ancestor walk; the result is then fixed and ignores later
        // changes to the parent chain.
        configure(config);
        enabled = hasFlaggedAncestor();
    }

    // Walks up the parent chain and reports whether any ancestor is flagged.
    public final boolean hasFlaggedAncestor() {
        ChildHandle parent = getParentNode();
        ParentLink parentNode = parent instanceof CancelHandler
                ? (CancelHandler) parent : null;
        // Without a parent that is a CancelHandler, the walk never starts and the answer is false.
        if (parentNode == null) {
            return false;
        }
        // Starts at the link's child, then moves through each node's parent link, stopping at the
        // first flagged node or at a parent that is not a CancelHandler.
        ViewNode current = parentNode.getChild();
        while (current != null) {
            if (current.isFlagged()) {
                return true;
            }
            ChildHandle next = current.getParentNode();
            ParentLink nextLink = next instanceof CancelHandler
                    ? (CancelHandler) next : null;
            current = nextLink != null ? nextLink.getChild() : null;
        }
        return false;
    }

    @Override
    public boolean isFlagged() {
        return enabled;
    }

    @Override
    public boolean isTerminal() {
        return true;
    }
}
