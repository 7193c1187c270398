package unnamed;

/**
 * The link from a child job to the job it belongs to.
 */
public interface ParentLink {
    ViewNode getChild();
}
