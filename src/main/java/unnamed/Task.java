package unnamed;

/**
 * A task: ActionCallable runs it, and a TaskListener reads how it ended.
 */
public interface Task {
    void run();

    boolean isComplete();

    boolean isCanceled();

    boolean isFailed();

    Object getResult();
}
