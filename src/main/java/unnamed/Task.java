package unnamed;

/**
 * An action that ActionCallable runs.
 */
public interface Task {
    void run();
}
