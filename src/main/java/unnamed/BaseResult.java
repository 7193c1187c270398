package unnamed;

/**
 * A result that answers whether it holds and hands back itself.
 */
public abstract class BaseResult {
    public abstract boolean isTrue();

    public abstract BaseResult self();
}
