package unnamed;

/**
 * The value a handler returns when it has none to return.
 */
public final class VoidResult {
    public static final VoidResult INSTANCE = new VoidResult();

    private VoidResult() {
    }
}
