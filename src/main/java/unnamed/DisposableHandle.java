package unnamed;

/**
 * A handle that can be disposed.
 */
public interface DisposableHandle {
    void dispose();
}
