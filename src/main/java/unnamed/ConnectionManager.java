package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Decides which kind of Bluetooth link the app may run: none, the classic GPS device, BLE medallions,
 * or any. The stored devices set the base mode (ActionRepository.updateConnectionMode); a screen or
 * a task may ask for another mode while it runs (acquire/register), and the latest request wins until
 * it is released. Observers get each change of the effective mode.
 */
public final class ConnectionManager {

    public enum ConnectionMode {
        NONE,
        CLASSIC,
        BLE,
        ANY
    }

    private static ConnectionManager instance;

    private final Map<Object, ConnectionMode> requests = new LinkedHashMap<>();
    private ConnectionMode baseMode = ConnectionMode.NONE;
    private final BehaviorSubject<ConnectionMode> mode = BehaviorSubject.createDefault(ConnectionMode.NONE);

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
            instance.setConnectionMode(ActionRepository.getConnectionMode(), null);
        }
        return instance;
    }

    /** BLE medallions may connect in this mode. */
    public static boolean isModeEnabled(ConnectionMode mode) {
        return mode == ConnectionMode.BLE || mode == ConnectionMode.ANY;
    }

    /** The classic device may connect in this mode. */
    public static boolean isConnectedMode(ConnectionMode mode) {
        return mode == ConnectionMode.CLASSIC || mode == ConnectionMode.ANY;
    }

    /** Sets the base mode; with an owner, it is that owner's request instead. */
    public synchronized void setConnectionMode(ConnectionMode newMode, Object owner) {
        if (owner == null) {
            baseMode = newMode;
        } else {
            requests.remove(owner);
            requests.put(owner, newMode);
        }
        update();
    }

    public synchronized void acquire(ConnectionMode requested, Object owner) {
        setConnectionMode(requested, owner);
    }

    public synchronized void release(Object owner) {
        if (requests.remove(owner) != null) {
            update();
        }
    }

    public void register(ConnectionMode requested, Object owner) {
        acquire(requested, owner);
    }

    public void unregister(Object owner) {
        release(owner);
    }

    public void addListener(ConnectionMode requested, Object owner) {
        acquire(requested, owner);
    }

    public void removeListener(Object owner) {
        release(owner);
    }

    public synchronized ConnectionMode getMode() {
        return mode.getValue();
    }

    /** BLE medallions may connect now. */
    public boolean isActive() {
        return isModeEnabled(getMode());
    }

    public Observable<ConnectionMode> observeState() {
        return mode.distinctUntilChanged();
    }

    public Observable<ConnectionMode> getModeObservable() {
        return observeState();
    }

    private void update() {
        ConnectionMode effective = baseMode;
        for (ConnectionMode requested : requests.values()) {
            effective = requested;
        }
        mode.onNext(effective);
    }
}
