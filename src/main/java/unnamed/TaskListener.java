package unnamed;

/**
 * Told of a task's updates and failures; each call answers whether it handled them.
 */
public interface TaskListener {
    boolean onTaskUpdate(Task task);

    boolean onException(Exception e);
}
