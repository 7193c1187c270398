package unnamed;

/**
 * A task that MessageBatcher runs on its next flush.
 */
public interface DeferredTask {
    void run();
}
