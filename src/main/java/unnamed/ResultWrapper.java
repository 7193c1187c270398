package unnamed;

/**
 * Marks a list node as removed, wrapping the node it stood for.
 */
public final class ResultWrapper {
    public final BaseActivityFragment result;

    public ResultWrapper(BaseActivityFragment result) {
        this.result = result;
    }
}
