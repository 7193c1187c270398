package unnamed;

/**
 * A child's handle in its parent job: it passes a child's failure up to the parent.
 */
public interface Node2 extends ParentLink {
    boolean tryCancel(Throwable cause);
}
