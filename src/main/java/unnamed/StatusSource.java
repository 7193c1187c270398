package unnamed;

/**
 * A source of one result, handed to each StatusEvent that subscribes.
 */
public abstract class StatusSource implements StatusListener {
    @Override
    public final void onStatus(StatusEvent observer) {
        subscribeActual(observer);
    }

    public abstract void subscribeActual(StatusEvent downstream);
}
