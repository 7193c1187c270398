/*
 * Builds the Bluetooth discovery and connection-proxy objects behind the BaseConnectionFactory
 * hooks. Each override forwards to a typed helper that creates a BleScanner, a SecondaryProxy or a
 * ProxyImpl. A process-wide instance comes from getInstance and is built from the application.
 */
package unnamed;

import android.content.Context;

import org.melriria.game.MelriRiaApplication;

public class ConnectionFactory extends BaseConnectionFactory {
    @Override  // BaseConnectionFactory
    public BluetoothDiscovery createDiscovery(Object argument, Context context) {
        // The cast means the argument must be null or a Void; any other object throws
        // ClassCastException.
        return this.createBleScanner(((Void)argument), context);
    }

    public BluetoothDiscovery createBleScanner(Void unused, Context context) {
        return new BleScanner(context);
    }

    public BluetoothDiscovery createSecondaryProxy(ProxyImpl proxy, Context context) {
        return new SecondaryProxy(proxy);
    }

    @Override  // BaseConnectionFactory
    public BluetoothDiscovery createSecondaryDiscovery(ConnectionProxy proxy, Context context) {
        // Only ProxyImpl instances are accepted; any other ConnectionProxy subclass fails the cast
        // with ClassCastException.
        return this.createSecondaryProxy(((ProxyImpl)proxy), context);
    }

    public static ConnectionFactory getInstance() {
        return Holder.INSTANCE;
    }

    public ConnectionFactory(Context context) {
        super(context);
    }

    @Override  // BaseConnectionFactory
    public ProxyImpl createProxy(BluetoothDiscovery discovery, Context context, ConnectionProxy.FinishListener finishListener) {
        return new ProxyImpl(discovery, finishListener);
    }

    /**
     * The holder creates INSTANCE only when getInstance first touches it, so
     * MelriRiaApplication.getInstance() must already return the application by then.
     */
    public abstract static class Holder {
        public static final ConnectionFactory INSTANCE;

        static {
            INSTANCE = new ConnectionFactory(MelriRiaApplication.getInstance());
        }
    }

    public static class ProxyImpl extends ConnectionProxy {
        public ProxyImpl(BluetoothDiscovery discovery, ConnectionProxy.FinishListener finishListener) {
            super(discovery, finishListener);
        }

        @Override
        public boolean isDebug() {
            return false;
        }
    }

    /**
     * Because this is a non-static inner class, each SecondaryProxy keeps a reference to the
     * factory that created it.
     */
    public class SecondaryProxy extends ProxiedDiscovery {
        public SecondaryProxy(ProxyImpl proxy) {
            super(proxy);
        }
    }

}
