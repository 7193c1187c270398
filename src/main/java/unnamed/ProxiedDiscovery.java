/*
 * Gives one user a view of a shared connection. A message subject is created on connect and fed by
 * the proxy's callbacks, and a state subject replays the latest state. Whether the message subject
 * exists is the active flag. An error or completion from the proxy clears it, so a later connect
 * registers again. Every method that touches the message subject is synchronized.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

/**
 * A search or link that shares another one through a ConnectionProxy: connect joins it, close
 * leaves it (the shared one closes when its last user left).
 */
public class ProxiedDiscovery implements BluetoothDiscovery<Object>, ConnectionListener {

    private final ConnectionProxy proxy;
    /**
     * Starts at NOT_ACTIVE and replays the latest state to each new subscriber.
     */
    private final BehaviorSubject<ConnectionState> states = BehaviorSubject.createDefault(ConnectionState.NOT_ACTIVE);
    private PublishSubject<Object> messages;

    public ProxiedDiscovery(ConnectionProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public Object getKey() {
        return proxy.getKey();
    }

    @Override
    public boolean isActive() {
        return messages != null;
    }

    @Override
    public Observable observeStateChange4() {
        return states;
    }

    @Override
    public synchronized Observable connect4(long timeoutMillis) {
        // While active, repeat calls return the same subject without registering with the proxy
        // again.
        if (messages == null) {
            messages = PublishSubject.create();
            proxy.preConnect(this, timeoutMillis);
        }
        return messages;
    }

    @Override
    public synchronized void close() {
        if (messages != null) {
            // Leaves the proxy before completing the subject. NOT_ACTIVE is then pushed even when
            // nothing was open.
            proxy.close(this);
            messages.onComplete();
            messages = null;
        }
        states.onNext(ConnectionState.NOT_ACTIVE);
    }

    @Override
    public void onStateChanged(ConnectionState state) {
        // Not synchronized; states go straight to the behavior subject whether or not this view is
        // connected.
        states.onNext(state);
    }

    @Override
    public synchronized void onMessage(Object message) {
        if (messages != null) {
            messages.onNext(message);
        }
    }

    @Override
    public synchronized void onError(Throwable error) {
        if (messages != null) {
            // Cleared after the error so isActive turns false and the next connect starts over.
            messages.onError(error);
            messages = null;
        }
    }

    @Override
    public synchronized void onComplete() {
        if (messages != null) {
            messages.onComplete();
            messages = null;
        }
    }
}
