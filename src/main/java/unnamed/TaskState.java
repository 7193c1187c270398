package unnamed;

/**
 * Represents the state of a task.
 */
public enum TaskState {
    PENDING,
    RUNNING,
    FINISHED,;

    /**
     * Returns a new array on each call, so callers may modify it.
     */
    public static final TaskState[] allStates() {
        return new TaskState[] {
                PENDING, RUNNING, FINISHED
        };
    }
}
