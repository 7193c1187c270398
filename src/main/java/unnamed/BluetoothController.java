/*
 * Wraps the Android Bluetooth adapter and an LE connector behind one object, with a single shared
 * instance built on the first call to getInstance. Each of the five BluetoothConnector methods
 * checks that the LE connector exists and then hands the call to it unchanged. Adapter methods
 * first check that an adapter exists, while isEnabled tests for null itself. bondDevice ties a
 * bond-state broadcast receiver to a replaying stream, so callers see every bond state of one
 * device until bonding ends. The trailing block only maps other names onto these members, so
 * changes in behaviour belong in the members they call.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.ReplaySubject;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.bluetooth.throwable.BluetoothNotSupportException;
import org.melriria.game.bluetooth.throwable.BluetoothRunTimeException;

public class BluetoothController implements BluetoothConnector {

    /**
     * Application context from the constructor's argument; bondDevice registers and unregisters
     * its receiver on this same context, which unregisterReceiver requires.
     */
    public final Context context;

    /**
     * Target of every BluetoothConnector method; it may be null, and then those methods throw
     * through checkLeAdapter instead of delegating.
     */
    public final BluetoothConnector leManager;
    public final BluetoothManager bluetoothManager;
    /**
     * Stored as BluetoothManager.getAdapter returns it, which is null on a device without
     * Bluetooth; methods that use it call checkAdapter first.
     */
    public final BluetoothAdapter adapter;

    /**
     * The JVM initializes INSTANCE only when getInstance first touches this holder, and class
     * initialization is thread-safe, so at most one controller is built.
     */
    public static abstract class InstanceHolder {
        public static final BluetoothController INSTANCE;

        static {
            try {
                INSTANCE = BluetoothConnectorProvider.create(MelriRiaApplication.getInstance());
            } catch (BluetoothNotSupportException e) {
                // This exception leaves the static initializer, so the first caller of getInstance
                // gets ExceptionInInitializerError and later callers get NoClassDefFoundError;
                // creation is never retried.
                throw new RuntimeException("Try to use BLE functionality on device witch do not have BLE functionality", e);
            }
        }
    }

    public static final String TAG = AppUtils.getClassName(BluetoothController.class);

    /**
     * No null checks are made: a null leManager is kept and only makes the LE methods throw later.
     */
    public BluetoothController(Context context, BluetoothConnector leManager) {
        this.context = context.getApplicationContext();

        this.leManager = leManager;

        // The adapter obtained here is not checked, so a device without Bluetooth yields a
        // controller whose adapter methods throw through checkAdapter.
        this.bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = bluetoothManager.getAdapter();
    }


    @Override
    public BluetoothCommandSocket connect(BluetoothPeer bluetoothPeer) throws BluetoothNotSupportException {
        // Throws the unchecked BluetoothRunTimeException when leManager is null, before
        // delegating; the declared BluetoothNotSupportException can only come from leManager.
        checkLeAdapter();
        return leManager.connect(bluetoothPeer);
    }

    @Override
    public MedallionClient createSession(DeviceWithCustomService... devices) throws BluetoothNotSupportException {
        checkLeAdapter();
        return leManager.createSession(devices);
    }

    @Override
    public BluetoothServer listen(BluetoothPeer device) throws BluetoothNotSupportException {
        checkLeAdapter();
        return leManager.listen(device);
    }


    @Override
    public BluetoothDiscoverer getAdapter() throws BluetoothNotSupportException {
        checkLeAdapter();
        return leManager.getAdapter();
    }

    @Override
    public BluetoothFileTransfer discover(BluetoothPeer device) throws BluetoothNotSupportException {
        checkLeAdapter();
        return leManager.discover(device);
    }

    /**
     * Starts bonding with device and returns its bond-state integers, delivered on the main thread
     * and ending after BOND_BONDED or BOND_NONE. The ReplaySubject keeps every state, so a caller
     * that subscribes late still receives them all from the start.
     */
    public Observable bondDevice(final BluetoothDevice device) {
        checkAdapter();
        final ReplaySubject<Integer> bondStates = ReplaySubject.create();

        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Extras missing from the intent read as -1; the reason extra is read by its
                // literal key and only logged.
                final int prevBond = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
                final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                final int reason = intent.getIntExtra("android.bluetooth.device.extra.REASON", -1);
                final BluetoothDevice btDev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Logger4.info("BLUETOOTH", "PREV_BOND:" + prevBond);
                Logger4.info("BLUETOOTH", "BOND :" + bondState);
                Logger4.info("BLUETOOTH", "REASON :" + reason);

                // The broadcast fires for every device, so states of other devices are dropped.
                // Example: BOND_BONDING then BOND_BONDED for this device emits both and completes,
                // while BONDING alone keeps the stream open.
                if (device.equals(btDev)) {
                    bondStates.onNext(bondState);
                    if (bondState == BluetoothDevice.BOND_BONDED || bondState == BluetoothDevice.BOND_NONE) {
                        bondStates.onComplete();
                    }
                }
            }
        };

        // The receiver is registered before createBond, so no broadcast sent as bonding begins is
        // missed.
        final IntentFilter bondFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context.registerReceiver(receiver, bondFilter);

        // observeOn moves emissions, completion and errors onto the main thread, so subscribers to
        // the returned stream run there.
        final Observable bondObservable = bondStates.observeOn(AndroidSchedulers.mainThread());

        // This internal subscription keeps the chain running even if no caller subscribes, so
        // doFinally unregisters the receiver once the subject completes or errors. The empty error
        // handler stops an error that has already been logged from reaching RxJava's global
        // handler.
        bondObservable
                .doFinally(() -> unregisterBondReceiver(receiver))
                .doOnError(e -> logBondError((Throwable) e))
                .subscribe(state -> { }, error -> { });
        if (!device.createBond()) {
            // No bond-state broadcast follows, so the current state ends the stream here.
            final int currentState = device.getBondState();
            // A device that is already bonding still gets broadcasts for that bond, so the stream
            // stays open for them.
            if (currentState != BluetoothDevice.BOND_BONDING) {
                bondStates.onNext(currentState);
                bondStates.onComplete();
            }
        }


        return bondObservable;
    }

    /**
     * Only requests the change; the adapter turns off later, so isEnabled can still return true
     * right after this call.
     */
    public void disableAdapter() {
        checkAdapter();
        adapter.disable();
    }


    /**
     * Asynchronous like disableAdapter: isEnabled can still report false right after this returns.
     */
    public void enableAdapter() {
        checkAdapter();
        adapter.enable();
    }

    /**
     * Union of GATT client connections, GATT server connections and the device held by
     * BluetoothDeviceUtil, if there is one; the HashSet keeps a device found in several sources
     * once. Each call builds a new set.
     */
    public Set<BluetoothDevice> getConnectedDevices() {
        checkAdapter();
        Set<BluetoothDevice> set = new HashSet<>();
        set.addAll(bluetoothManager.getConnectedDevices(BluetoothProfile.GATT));
        set.addAll(bluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER));
        if (BluetoothDeviceUtil.getDevice() != null) {
            set.add(BluetoothDeviceUtil.getDevice());
        }
        return set;
    }

    public Set<BluetoothDevice> getBondedDevices() {
        checkAdapter();
        return adapter.getBondedDevices();
    }

    public BluetoothDevice getRemoteDevice(String macAddress) {
        checkAdapter();
        return adapter.getRemoteDevice(macAddress);
    }

    /**
     * Checks BluetoothDeviceUtil's device directly before building the full connected set, which
     * contains that device as well.
     */
    public boolean isConnected(BluetoothDevice device) {
        checkAdapter();
        if(BluetoothDeviceUtil.getDevice() != null && BluetoothDeviceUtil.getDevice().equals(device)){
            return true;
        } else {
            return getConnectedDevices().contains(device);
        }
    }

    /**
     * Reads the bonded set from the adapter again on each call.
     */
    public boolean isBonded(BluetoothDevice device) {
        checkAdapter();
        return adapter.getBondedDevices().contains(device);
    }

    /**
     * Runs removeDevice on the looper of ActionRepository.handler: directly when already on it,
     * otherwise posted, so the caller may return before removal happens. A thread without a looper
     * gets null from myLooper and takes the posted path.
     */
    public void removeDeviceSafely(BluetoothDevice device) {
        checkAdapter();
        if (Looper.myLooper() == ActionRepository.handler.getLooper()) {
            removeDevice(device);
        } else {
            ActionRepository.handler.post(() -> removeDevice(device));
        }
    }


    public static void logBondError(Throwable e) {
        Logger4.error(TAG, "Handled - boundDevice:" + e, e);
    }

    /**
     * Reached once per receiver through doFinally; a second unregisterReceiver for the same
     * receiver throws IllegalArgumentException.
     */
    private void unregisterBondReceiver(BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    public static void removeDevice(BluetoothDevice device) {
        ActionRepository.removeDevice(device);
    }


    /**
     * Throws the unchecked BluetoothRunTimeException, so callers need no throws clause for a
     * missing adapter.
     */
    public final void checkAdapter() {
        if (adapter == null)
            throw new BluetoothRunTimeException("BT not present On device");
    }

    public final void checkLeAdapter() {
        if (leManager == null)
            throw new BluetoothRunTimeException("BT LE not present On device");
    }


    public static BluetoothController getInstance() {
        return BluetoothController.InstanceHolder.INSTANCE;
    }


    /**
     * Reports ActionRepository.isReady(), not whether an adapter is present or on;
     * isBluetoothPresent and isSupported return this same value.
     */
    public boolean isAvailable() {
        return ActionRepository.isReady();
    }


    /**
     * False when there is no adapter, without the exception that checkAdapter would throw.
     */
    public boolean isEnabled() {
        return null != this.adapter && this.adapter.isEnabled();
    }



    // Other names that callers use for the members above.

    public BluetoothCommandSocket openSocket(BluetoothPeer device) throws BluetoothNotSupportException {
        return connect(device);
    }

    public BluetoothCommandSocket createSocket(BluetoothPeer device) throws BluetoothNotSupportException {
        return connect(device);
    }

    public BluetoothCommandSocket createConnection(BluetoothPeer device) throws BluetoothNotSupportException {
        return connect(device);
    }

    /** A command link to a device found by its name's family (TagUtils.tagForDevice). */
    public BluetoothCommandSocket createSocket(BluetoothDevice device) throws BluetoothNotSupportException {
        return connect(TagUtils.tagForDevice(device));
    }

    /**
     * Opens the same command link as createSocket(device); nothing here tells status and
     * busy-status sockets apart.
     */
    public BluetoothCommandSocket createStatusSocket(BluetoothDevice device) throws BluetoothNotSupportException {
        return createSocket(device);
    }

    public BluetoothCommandSocket createBusyStatusSocket(BluetoothDevice device) throws BluetoothNotSupportException {
        return createSocket(device);
    }

    public MedallionClient openAdvertisementSocket(DeviceWithCustomService... devices) throws BluetoothNotSupportException {
        return createSession(devices);
    }

    public MedallionClient createClient(DeviceWithCustomService... devices) throws BluetoothNotSupportException {
        return createSession(devices);
    }

    public BluetoothFileTransfer openFileTransfer(BluetoothPeer device) throws BluetoothNotSupportException {
        return discover(device);
    }

    public BluetoothFileTransfer createTransfer(BluetoothPeer device) throws BluetoothNotSupportException {
        return discover(device);
    }

    public BluetoothFileTransfer createFileTransfer(BluetoothDevice device) throws BluetoothNotSupportException {
        // Maps the device through TagUtils.tagForDevice, as createSocket(BluetoothDevice) does,
        // before discover.
        return discover(TagUtils.tagForDevice(device));
    }

    public BluetoothDiscoverer createDiscoverer() throws BluetoothNotSupportException {
        return getAdapter();
    }

    /**
     * Raw Set with the same content as getConnectedDevices.
     */
    public Set getDevices() {
        return getConnectedDevices();
    }

    public Observable bond(BluetoothDevice device) {
        return bondDevice(device);
    }

    /**
     * Delegates to removeDeviceSafely, so the same looper rule applies.
     */
    public void removeBond(BluetoothDevice device) {
        removeDeviceSafely(device);
    }

    public boolean isBluetoothEnabled() {
        return isEnabled();
    }

    public boolean isBluetoothPresent() {
        return isAvailable();
    }

    public boolean isSupported() {
        return isAvailable();
    }
}
