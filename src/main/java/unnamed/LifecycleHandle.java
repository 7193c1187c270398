package unnamed;

/**
 * The job a LifecycleStateObserver's work runs in; it declares nothing of its own.
 */
public interface LifecycleHandle {
}
