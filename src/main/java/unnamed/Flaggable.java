package unnamed;

/**
 * A job that may handle its children's failures itself, and may be the last in its chain.
 */
public interface Flaggable {
    boolean isFlagged();

    boolean isTerminal();
}
