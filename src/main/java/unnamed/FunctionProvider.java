package unnamed;

/**
 * Exposes the Function that an implementer delegates to.
 */
public interface FunctionProvider {
    Function getFunctionDelegate();
}
