package unnamed;

/** A user of a queued link (RequestQueueManager): it hears its answers and notifications while it is connected. */
public interface NotificationListener extends ConnectionListener {

    boolean isConnected();
}
