package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.melriria.game.bluetoothservices.LocalBluetoothException;

public class ClassicBluetoothManager {
    //listeners
    public DiscoveryListener discoveryListener;
    public BluetoothListener bluetoothListener;
    public BluetoothAdapter bluetoothAdapter;

    public BondStateReceiver bondStateReceiver;
    public DeviceFoundReceiver deviceFoundReceiver;
    public AclDisconnectReceiver disconnectRequestReceiver;
    public AclDisconnectReceiver disconnectReceiver;

    public Context context;
    public static final String TAG = AppUtils.getClassName(ClassicBluetoothManager.class);
    /**
     * Created lazily on first use. endSession clears it, so the next getInstance returns a fresh
     * object.
     */
    public static ClassicBluetoothManager instance = null;


    public static ClassicBluetoothManager getInstance() {
        if (instance == null) {
            instance = new ClassicBluetoothManager();
        }
        return instance;
    }

    /**
     * Will start the Bluetooth session.  This method must be called before calling any other methods in this class.
     *
     * @param context The calling application.
     * @throws LocalBluetoothException If the device does NOT support Bluetooth.
     **/

    public void startSession(Context context) {

        this.context = context;

        BluetoothAdapter adapther = null;

        adapther = BluetoothAdapter.getDefaultAdapter();

        // If the adapther is null, then Bluetooth is not supported
        if (adapther == null) {
            // Thrown before any receiver is registered, so no cleanup is needed on this path.
            throw new LocalBluetoothException("Your device does not support Bluetooth");
        }
        this.bluetoothAdapter = adapther;

        deviceFoundReceiver = new DeviceFoundReceiver();
        bondStateReceiver = new BondStateReceiver();
        disconnectReceiver = new AclDisconnectReceiver();
        disconnectRequestReceiver = new AclDisconnectReceiver();

        // register our broadcast receivers
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(deviceFoundReceiver, filter);
        context.registerReceiver(bondStateReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        // This receiver's onReceive acts only on ACTION_ACL_DISCONNECTED, so disconnect requests
        // are just logged.
        context.registerReceiver(disconnectRequestReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED));
        context.registerReceiver(disconnectReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
    }

    /**
     * Remove the discovery and Bluetooth listeners.
     */
    public void removeListener() {
        Logger4.info("RemoveBluetoothListener", "");
        discoveryListener = null;
        bluetoothListener = null;
    }

    /**
     * Set Bluetooth listeners.
     *
     * @param listener the listener for Bluetooth connection state change.
     */
    public void setBluetoothListener(BluetoothListener listener) {
        Logger4.info(TAG, "setMBluetoothListener");
        bluetoothListener = listener;
    }

    /** A screen's listener: it hears of disconnections. */
    public void setConnectionListener(BluetoothConnectionListener listener) {
        setBluetoothListener(listener == null ? null : new BluetoothListener() {
            @Override
            public void onDisconnected(BluetoothDevice device) {
                listener.onDisconnected(device);
            }
        });
    }

    /**
     * Check that we are ready to be used, this method throws an LocalBluetoothException with a detailed message if we are not.
     **/
    public void ensureReady() {
        // The context is checked first, so calling before startSession reports that, not missing
        // hardware.
        if (context == null) {
            throw new LocalBluetoothException("Call startSession first");
        } else if (bluetoothAdapter == null) {
            throw new LocalBluetoothException("Your device not support Bluetooth");
        }
    }

    /**
     * Check if a user enabled his or her Bluetooth
     *
     * @return returns **true** if Bluetooth is enabled, otherwise **false**.
     **/
    public boolean isBluetoothOn() {
        try {
            ensureReady();
            return bluetoothAdapter.isEnabled();
        } catch (Exception e) {
            Logger4.error(TAG,"Handled - isBluetoothTurnOn:" + e,e);
            return false;
        }
    }

    /**
     * Enable bluetooth
     *
     * @param activity The calling activity.
     **/
    public void requestEnableBluetooth(Activity activity) {
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The user's answer arrives in the activity's onActivityResult with request code 1000.
        activity.startActivityForResult(enableIntent, 1000);
    }

    /**
     * Get the bonded (paired) devices.
     *
     * @return Returns the bonded devices, if bluetooth is turned off then returns *null*.
     **/
    public List getBondedDevices() {
        if (!isBluetoothOn())
            return null;
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        // A new list is returned, so callers may change it without touching the adapter's set.
        ArrayList list = new ArrayList();
        list.addAll(bondedDevices);
        return list;
    }

    /**
     * Will stop and cleanup the Bluetooth session.
     **/
    /** Ends the session (endSession). */
    public void disconnect() {
        endSession();
    }

    /** Lets go of BluetoothConnectionService (BluetoothFirmwareManager's binding). */
    public void unbindService() {
        BluetoothFirmwareManager.getInstance().unbindService();
    }

    public void endSession() {

        // Must run before the context is cleared, since unregistering needs the context the
        // receivers were registered with.
        unregisterReceivers(context);
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
        context = null;
        instance = null;
    }

    public void unregisterReceivers(Context context) {
        unregisterReceiver(context, bondStateReceiver);
        unregisterReceiver(context, deviceFoundReceiver);
        unregisterReceiver(context, disconnectRequestReceiver);
        unregisterReceiver(context, disconnectReceiver);
    }

    public final void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (context != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Logger4.error(TAG, "Handled - unregisterReceiver" + e,e);
            }
        }
    }

    /**
     * Start the discovery process to find nearby Bluetooth devices.
     **/
    public void startDiscovery(DiscoveryListener discoveryListener) {
        if (isBluetoothOn()) {
            // The listener is stored only when Bluetooth is on. Otherwise the previous listener
            // stays.
            this.discoveryListener = discoveryListener;

            //start the discovery process
            if (bluetoothAdapter.isDiscovering()) {
                // An ongoing scan is cancelled so a fresh one starts.
                bluetoothAdapter.cancelDiscovery();
            }

            bluetoothAdapter.startDiscovery();
        }
    }

    /**
     * Stop the discovery process.
     **/
    public void cancelDiscovery() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * Will attempt to pair a remote device with this device, status of the pairing is sent to the DiscoveryListener.onBonded()
     * method if the pairing was successful.
     *
     * @param device The device that will be paired
     **/
    public void pairDevice(BluetoothDevice device) {
        if (!isBluetoothOn())
            return;
        try {
            // Called by reflection. Any failure is logged and swallowed. The outcome arrives later
            // through BondStateReceiver.
            Method m = device.getClass().getMethod("createBond");
            m.invoke(device);
            Logger4.debug(TAG,"Pairing:Called:createBond");
        } catch (Exception e) {
            Logger4.warning(TAG,"Handled - BluetoothUtils:" + e,e);
        }
    }

    /**
     * Will attempt to un-pair a remote device from this device, status of the un-pairing is sent to the DiscoveryListener.onUnbonded()
     * method if the un-pairing was successful.
     *
     * @param device The device that will be unpaired.
     **/
    public void unpairDevice(BluetoothDevice device) {
        if (!isBluetoothOn())
            return;
        try {
            Method m = device.getClass().getMethod("removeBond");
            m.invoke(device);
            Logger4.debug(TAG,"Pairing:Called removeBond");
        } catch (Exception e) {
            Logger4.warning(TAG,"Handled - BluetoothUtils:" + e,e);
        }
    }

    // The BroadcastReceiver that listens for discovered devices and
    // for the end of discovery
    public class DeviceFoundReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger4.debug(TAG,"onReceive -broadcast");
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Short.MIN_VALUE stands for "no RSSI in the intent".
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                Logger4.debug(TAG, "rssi" + rssi);
                // Report the found device to the discovery listener
                if (discoveryListener != null) {
                    discoveryListener.onDeviceFound(device, rssi);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                if (discoveryListener != null) {
                    discoveryListener.onDiscoveryFinished();
                }
            }
        }
    }

    public class AclDisconnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger4.debug(TAG, "Device Disconnected Receiver action: " + action);
            // When a device has been disconnected
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                // No device is passed on to the listener
                BluetoothDevice device = null;

                if (bluetoothListener != null) {
                    Logger4.debug(TAG,"Device Disconnected Receiver action done: " + action);
                    // The listener always receives null for the device.
                    bluetoothListener.onDisconnected(device);
                }
            }
        }
    }

    public class BondStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger4.debug(TAG, "rssi:" + action);

            // When the bond state of a device changes
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // MIN_VALUE defaults never equal a bond state, so intents without extras report
                // nothing.
                int newState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE);
                int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, Integer.MIN_VALUE);
                Logger4.debug(TAG, "new state = " + newState + " prev state = " + prevState);

                // Only bonding→bonded and bonded→none are reported. A failed pairing
                // (bonding→none) reaches no listener.
                if (newState == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                    // Device has been successfully bonded.
                    if (discoveryListener != null) {
                        discoveryListener.onBonded();
                    }
                } else if (newState == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
                    // Device has been unbonded.
                    if (discoveryListener != null) {
                        discoveryListener.onUnbonded();
                    }
                }
            }
        }
    }
}
