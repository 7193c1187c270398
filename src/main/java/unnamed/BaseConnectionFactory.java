package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Shares searches: obtain gives a user's view (a secondary discovery) of the one shared search for
 * an argument, made on first use and dropped when its proxy finishes.
 */
public abstract class BaseConnectionFactory {

    protected final Context context;
    private final Map<Object, ConnectionProxy> proxies = new HashMap<>();

    public BaseConnectionFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    public abstract BluetoothDiscovery createDiscovery(Object argument, Context context);

    public abstract BluetoothDiscovery createSecondaryDiscovery(ConnectionProxy proxy, Context context);

    public abstract ConnectionProxy createProxy(BluetoothDiscovery discovery, Context context, ConnectionProxy.FinishListener finishListener);

    public synchronized BluetoothDiscovery obtain(Object argument) {
        ConnectionProxy proxy = proxies.get(argument);
        if (proxy == null) {
            proxy = createProxy(createDiscovery(argument, context), context, finished -> release(argument, finished));
            proxies.put(argument, proxy);
        }
        return createSecondaryDiscovery(proxy, context);
    }

    private synchronized void release(Object argument, ConnectionProxy proxy) {
        if (proxies.get(argument) == proxy) {
            proxies.remove(argument);
        }
    }
}
