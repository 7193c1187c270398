package unnamed;

/**
 * A handler told when a job is cancelled, with the cause (null for a normal end).
 */
public abstract class BaseView {
    public abstract void invoke(Throwable cause);
}
