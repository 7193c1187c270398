package unnamed;

/**
 * A dispatcher bound to one scheduler.
 */
public abstract class BaseDispatcher {
    public final DefaultScheduler scheduler;

    public BaseDispatcher(DefaultScheduler scheduler) {
        this.scheduler = scheduler;
    }
}
