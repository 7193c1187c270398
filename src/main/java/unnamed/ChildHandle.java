package unnamed;

/**
 * A child's handle in its parent job: it passes a child's failure up to the parent.
 */
public interface ChildHandle extends ParentLink {
    boolean tryCancel(Throwable cause);
}
