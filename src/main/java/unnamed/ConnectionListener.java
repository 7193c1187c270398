package unnamed;

/** One user of a shared link (ConnectionProxy): it hears the link's state, messages and end. */
public interface ConnectionListener {

    void onStateChanged(ConnectionState state);

    void onMessage(Object message);

    void onError(Throwable error);

    void onComplete();
}
