/*
 * Static helpers for the Bluetooth layer. They run work on one shared Handler, look up stored
 * devices across four stores (KznItem, ProMedallionDevice, DeviceLookup, BluetoothDeviceInfo)
 * chosen by TagUtils class checks, check Bluetooth and BLE support, and force connection or GATT
 * cache resets. Lookups by list, id or address resolve the class in the same way: the first
 * matching TagUtils predicate picks one store or a union of stores, and a class that matches none
 * throws ThisCannotBeHappenException. The connection mode comes from which stores hold entries.
 * The members after getContext and the MAC pattern are alternate names that delegate to the
 * earlier methods.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.bluetooth.throwable.BluetoothLowEnergyNotSupportException;
import org.melriria.game.bluetooth.throwable.BluetoothNotSupportException;
import org.melriria.game.util.ThisCannotBeHappenException;

public abstract class ActionRepository {

    /**
     * Assigned once in the static block. The alias mainHandler further down copies this reference
     * during class initialisation, so assigning a new handler here later would not change
     * mainHandler.
     */
    public static Handler handler;

    // Below API 28 work runs on the main looper, otherwise on its own thread.
    static {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            handler = new Handler(Looper.getMainLooper());
        } else {
            // The thread must be started before getLooper, which otherwise yields no looper. The
            // thread is never quit, so it lives as long as the process.
            HandlerThread thread = new HandlerThread("BTLE thread");
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    /**
     * A shared zero-length array, so callers need not allocate one for an empty value.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];

    public static void post(Runnable action) {
        postDelayed(action, 0L);
    }

    public static void postDelayed(Runnable action, long delay) {
        postOnHandler(handler, action, delay);
    }

    /**
     * With delay 0 or less, the action runs inline when the caller is already on the handler's
     * looper thread. It then finishes before this method returns and ahead of anything already
     * queued. From any other thread it is queued. A positive delay always queues.
     */
    public static void postOnHandler(Handler handler, Runnable action, long delay) {
        if (delay > 0) {
            handler.postDelayed(action, delay);
        } else {
            if (handler.getLooper().getThread() == Thread.currentThread()) {
                action.run();
            } else {
                handler.post(action);
            }
        }
    }



    /**
     * Recomputes the mode from the stored devices and hands it to ConnectionManager, with null as
     * the second argument.
     */
    public static void updateConnectionMode() {
        ConnectionManager.getInstance().setConnectionMode(getConnectionMode(), null);
    }

    public static boolean unbondDevice(BluetoothDevice device) {
        Logger4.info(ActionRepository.class.getSimpleName(), "try to unbond device = " + device);
        try {
            // removeBond is looked up by name through reflection. Any failure, whether the method
            // is missing or invoke throws, is logged and gives false. True only means that invoke
            // did not throw; the value returned by removeBond is not checked.
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
            Logger4.info(ActionRepository.class.getSimpleName(), "unbond successful device = " + device);
            return true;
        } catch (Exception e) {
            Logger4.warn(ActionRepository.class.getSimpleName(), "unbond fails device = " + device, e);
        }
        return false;
    }

    public static List<BaseDevice> getKznItems() {
        return getMedallions(KznItem.class);
    }

    public static List<BaseDevice> getDeviceLookupItems() {
        return getMedallions(DeviceLookup.class);
    }

    public static List<BaseDevice> getProMedallions() {
        return getMedallions(ProMedallionDevice.class);
    }

    public static List<BaseDevice> getBluetoothDeviceInfos() {
        return getMedallions(BluetoothDeviceInfo.class);
    }

    public static boolean isBleSupported() {
        return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Returns an empty list when the phone lacks the BLE feature, whatever class is asked for. The
     * loop walks a copy so that removing from devices during iteration is allowed. For
     * single-store classes, the removals act on the very list that the store's getAll returned.
     */
    public static List getConnectedMedallions(Class cls) {
        if (!isBleSupported()) {
            return Collections.emptyList();
        }
        final List<BaseDevice> devices = getMedallions(cls);
        final Set<BluetoothDevice> connectedDevices = BluetoothController.getInstance().getConnectedDevices();
        for (final Device device : new ArrayList<>(devices)) {
            Logger4.debug(ActionRepository.class.getName(), "getAllConnectedMedallions:" + device.getBluetoothDevice());
            if (!connectedDevices.contains(device.getBluetoothDevice())) {
                devices.remove(device);
            }
        }
        return devices;
    }

    /**
     * The first matching predicate wins. The medallion union covers the three BLE stores and
     * leaves out BluetoothDeviceInfo, while the base-tag union adds it as a fourth store.
     */
    public static List<BaseDevice> getMedallions(Class cls) {
        if (TagUtils.isKznClass(cls)) {
            return KznItem.getAll();
        }
        if (TagUtils.isProClass(cls)) {
            return ProMedallionDevice.getAll();
        }
        if (TagUtils.isLive2Class(cls)) {
            return DeviceLookup.getAll();
        }
        if (TagUtils.isLive1Class(cls)) {
            return BluetoothDeviceInfo.getAll();
        }
        if (TagUtils.isMedallionClass(cls)) {
            List<BaseDevice> devices = new ArrayList<>();
            devices.addAll(KznItem.getAll());
            devices.addAll(ProMedallionDevice.getAll());
            devices.addAll(DeviceLookup.getAll());
            return devices;
        }
        if (TagUtils.isBaseTagClass(cls)) {
            List<BaseDevice> devices = new ArrayList<>();
            devices.addAll(KznItem.getAll());
            devices.addAll(ProMedallionDevice.getAll());
            devices.addAll(DeviceLookup.getAll());
            devices.addAll(BluetoothDeviceInfo.getAll());
            return devices;
        }
        throw new ThisCannotBeHappenException(new IllegalArgumentException("Unknown medallion class, class = " + cls));
    }

    /**
     * A null device counts as verified and returns true. Otherwise the address is searched in all
     * four stores. On a miss, the method builds a report with the user, the device, its LE status
     * and every stored device, sends it with a fresh RuntimeException for the stack trace, and
     * returns false.
     */
    public static final boolean verifyDeviceSaved(BluetoothDevice device, String className) {
        if (device == null) {
            return true;
        }
        BaseDevice d = getMedallionByAddress(device.getAddress(), BaseDevice.class);
        if (d == null) {
            StringBuilder str = new StringBuilder();
            str.append("Cannot find device in saved medallions \n");
            str.append("user name is ").append(UserSession.getUsername()).
                    append(" user id = ").append(UserSession.getUserId())
                    .append("device =  ").append(device.toString())
                    .append(" is LE = ").append(isBleDevice(device))
                    .append("\n");
            str.append("Available medallions:\n");
            for (BaseDevice item : getMedallions(BaseDevice.class)) {
                str.append(item.toString());
            }
            Logger4.report(className, str.toString(), new RuntimeException("trace"));
            return false;
        } else {
            return true;
        }
    }

    /**
     * True only when every step of checkDeviceSupported passes: the Bluetooth feature, a non-null
     * device, the BLE feature, and a device type other than classic.
     */
    public static boolean isBleDevice(BluetoothDevice device) {
        try {
            checkDeviceSupported(device);
            return true;
        } catch (BluetoothNotSupportException e) {
            return false;
        }
    }

    public static ConnectionManager.ConnectionMode getConnectionMode() {
        // A classic device takes priority. For example, one stored BluetoothDeviceInfo together
        // with two KznItems gives CLASSIC; BLE needs the classic store to be empty.
        if (getBluetoothDeviceInfos().size() > 0) {
            return ConnectionManager.ConnectionMode.CLASSIC;
        } else if (getMedallions(MedallionDevice.class).size() > 0) {
            return ConnectionManager.ConnectionMode.BLE;
        } else {
            return ConnectionManager.ConnectionMode.NONE;
        }
    }

    /**
     * Broad classes try the stores in a fixed order (Kzn, Pro, DeviceLookup, then
     * BluetoothDeviceInfo) and return the first non-null hit, so an id found in two stores
     * resolves to the earlier store. The result is null when no store has the id.
     */
    public static BaseDevice getMedallionById(long id, Class cls) {
        if (TagUtils.isBaseTagClass(cls)) {
            BaseDevice device = KznItem.getById(id);
            if (device == null) {
                device = ProMedallionDevice.findById(id);
            }
            if (device == null) {
                device = DeviceLookup.getById(id);
            }
            if (device == null) {
                device = BluetoothDeviceInfo.getById(id);
            }
            return device;
        }
        if (TagUtils.isMedallionClass(cls)) {
            BaseDevice device = KznItem.getById(id);
            if (device == null) {
                device = ProMedallionDevice.findById(id);
            }
            if (device == null) {
                device = DeviceLookup.getById(id);
            }
            return device;
        }
        if (TagUtils.isKznClass(cls)) {
            return KznItem.getById(id);
        }
        if (TagUtils.isProClass(cls)) {
            return ProMedallionDevice.findById(id);
        }
        if (TagUtils.isLive2Class(cls)) {
            return DeviceLookup.getById(id);
        }
        if (TagUtils.isLive1Class(cls)) {
            return BluetoothDeviceInfo.getById(id);
        }
        throw new ThisCannotBeHappenException(new IllegalArgumentException("Unknown medallion class, class = " + cls));
    }

    /**
     * Same dispatch and store order as getMedallionById, keyed by address. How the address is
     * compared is left to each store's lookup.
     */
    public static BaseDevice getMedallionByAddress(String address, Class cls) {
        if (TagUtils.isBaseTagClass(cls)) {
            BaseDevice device = KznItem.getByAddress(address);
            if (device == null) {
                device = ProMedallionDevice.findByAddress(address);
            }
            if (device == null) {
                device = DeviceLookup.getByAddress(address);
            }
            if (device == null) {
                device = BluetoothDeviceInfo.getByAddress(address);
            }
            return device;
        }
        if (TagUtils.isMedallionClass(cls)) {
            BaseDevice device = KznItem.getByAddress(address);
            if (device == null) {
                device = ProMedallionDevice.findByAddress(address);
            }
            if (device == null) {
                device = DeviceLookup.getByAddress(address);
            }
            return device;
        }
        if (TagUtils.isKznClass(cls)) {
            return KznItem.getByAddress(address);
        }
        if (TagUtils.isProClass(cls)) {
            return ProMedallionDevice.findByAddress(address);
        }
        if (TagUtils.isLive2Class(cls)) {
            return DeviceLookup.getByAddress(address);
        }
        if (TagUtils.isLive1Class(cls)) {
            return BluetoothDeviceInfo.getByAddress(address);
        }
        throw new ThisCannotBeHappenException(new IllegalArgumentException("Unknown medallion class, class = " + cls));
    }

    /**
     * All targets are collected into a local list first and only then removed one by one, so the
     * removals never run while a store's own list is being iterated.
     */
    public static void removeAll(Class cls) {
        List<BaseDevice> devices = new ArrayList<>();
        if (TagUtils.isBaseTagClass(cls)) {
            devices.addAll(KznItem.getAll());
            devices.addAll(ProMedallionDevice.getAll());
            devices.addAll(DeviceLookup.getAll());
            devices.addAll(BluetoothDeviceInfo.getAll());
        } else if (TagUtils.isMedallionClass(cls)) {
            devices.addAll(KznItem.getAll());
            devices.addAll(ProMedallionDevice.getAll());
            devices.addAll(DeviceLookup.getAll());
        } else if (TagUtils.isKznClass(cls)) {
            devices.addAll(KznItem.getAll());
        } else if (TagUtils.isProClass(cls)) {
            devices.addAll(ProMedallionDevice.getAll());
        } else if (TagUtils.isLive2Class(cls)) {
            devices.addAll(DeviceLookup.getAll());
        } else if (TagUtils.isLive1Class(cls)) {
            devices.addAll(BluetoothDeviceInfo.getAll());
        } else {
            throw new ThisCannotBeHappenException(new IllegalArgumentException("Unknown medallion class, class = " + cls));
        }
        for (BaseDevice item : devices) {
            item.remove();
        }
    }

    /**
     * A null device is ignored. Otherwise closing is delegated to BleConnectionRegistry.
     */
    public static final void forceCloseConnection(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        Logger4.debug("BTUtil", "forceCloseConnection() device = " + device);
        BleConnectionRegistry.getInstance().forceClose(device);
    }

    public static final void forceCloseAdvertisement() {
        Logger4.debug("BTUtil", "forceCloseAdvertisement() ");
        BleManager.restartScans();
    }

    /**
     * The checks run in a fixed order. The Bluetooth feature comes first and throws
     * BluetoothNotSupportException; then come a null device, the BLE feature, and finally the
     * device type.
     */
    public static void checkDeviceSupported(BluetoothDevice device) throws BluetoothNotSupportException {
        checkBluetoothSupported();
        if (device == null) {
            throw new BluetoothLowEnergyNotSupportException("Remote Device is null");
        }
        if (!isBleSupported()) {
            throw new BluetoothLowEnergyNotSupportException("Device not support BlueToothLowEnergy technology");
        }
        // Classic-only devices are rejected; unknown, LE and dual-mode devices pass.
        if (device.getType() == BluetoothDevice.DEVICE_TYPE_UNKNOWN ||
                device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL ||
                device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
            return;
        }
        throw new BluetoothLowEnergyNotSupportException("Remote Device not support BlueTooth LowEnergy functionality");
    }

    /**
     * Only the system feature flag is read; whether the adapter is switched on is not checked.
     */
    public static boolean isBluetoothSupported() {
        return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    public static void checkBluetoothSupported() throws BluetoothNotSupportException {
        if (!isBluetoothSupported()) {
            throw new BluetoothNotSupportException("Device not support bluetooth");
        }
    }

    public static final BluetoothAdapter getAdapter(BluetoothManager bm) {
        return bm.getAdapter();
    }

    public static boolean isMedallionConnected(BaseDevice device) {
        // Classic BluetoothDeviceInfo devices skip the BLE feature check. The result is true when
        // any connected device has exactly the same address string; isSameAddress uses equals, so
        // letter case matters.
        if ((device instanceof BluetoothDeviceInfo) || isBleSupported()) {
            String address = device.getBluetoothDevice().getAddress();
            return Streams.of(BluetoothController.getInstance().getConnectedDevices())
                    .filter(dev -> isSameAddress(address, dev))
                    .findFirst()
                    .orElse(null) != null;
        }
        return false;
    }


    public static final void refreshGatt(BluetoothGatt gatt) {
        try {
            // refresh is looked up reflectively on the GATT object and its result is cast to
            // boolean. Any exception is caught and logged with the device address, and the caller
            // gets no indication of the outcome.
            Method refreshMethod = gatt.getClass().getMethod("refresh");
            if (refreshMethod != null) {
                boolean success = (boolean) refreshMethod.invoke(gatt);
                Logger4.debug("BTUtil", "Refreshing result: " + success + "  device = " + gatt.getDevice().getAddress());
            }
        } catch (Exception e) {
            Logger4.error("BTUtil", "Refreshing FAIL, device = " + gatt.getDevice().getAddress());
        }
    }

    /**
     * An empty array returns true. For example, {0, 0, 0} with b = 0 gives true, and {0, 1} gives
     * false at the second element.
     */
    public static final boolean allBytesEqual(byte[] array, byte b) {
        for (byte item : array) {
            if (item != b) {
                return false;
            }
        }
        return true;
    }

    public static boolean isDetailedLogsEnabled() {
        return AppUtils.isDetailedLogs();
    }

    public static final Context getContext() {
        return MelriRiaApplication.getInstance();
    }

    /**
     * Six hex pairs, each separator either ':' or '-', checked one by one, so mixed separators
     * pass. "AA:BB:CC:DD:EE:FF" matches; "AABBCCDDEEFF" and a trailing separator do not.
     */
    public static final Pattern MAC_ADDRESS_PATTERN = Pattern.compile("^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$");

    public static boolean isValidMac(String mac) {
        return MAC_ADDRESS_PATTERN.matcher(mac).matches();
    }

    /**
     * getAddress is called on bluetoothDevice, so that argument must be non-null. A null address
     * simply compares unequal.
     */
    public static boolean isSameAddress(String address, BluetoothDevice bluetoothDevice) {
        return bluetoothDevice.getAddress().equals(address);
    }

    // Other names that callers use for the members above.

    public static Handler mainHandler = handler;
    public static final byte[] emptyValue = EMPTY_BYTES;

    /**
     * Same as post: runs inline when already on the handler thread, otherwise queued.
     */
    public static void execute(Runnable action) {
        post(action);
    }

    public static void runDelayed(Runnable action, long delay) {
        postDelayed(action, delay);
    }

    public static void executeDelayed(Runnable action, long delay) {
        postDelayed(action, delay);
    }

    public static void schedule(Handler handler, Runnable action, long delay) {
        postOnHandler(handler, action, delay);
    }

    public static boolean isDebug() {
        return isDetailedLogsEnabled();
    }

    public static boolean isDebugEnabled() {
        return isDetailedLogsEnabled();
    }

    public static boolean isLoggingEnabled() {
        return isDetailedLogsEnabled();
    }

    public static boolean isVerbose() {
        return isDetailedLogsEnabled();
    }

    /**
     * The cast to T is unchecked. With a union class the returned object may be any store's type,
     * and a mismatch only surfaces where the caller uses the result.
     */
    public static <T> T find(String address, Class<T> cls) {
        return (T) getMedallionByAddress(address, cls);
    }

    public static <T> T findDevice(String address, Class<T> cls) {
        return (T) getMedallionByAddress(address, cls);
    }

    public static <T> T findByAddress(String address, Class<T> cls) {
        return (T) getMedallionByAddress(address, cls);
    }

    public static <T> T findById(long id, Class<T> cls) {
        return (T) getMedallionById(id, cls);
    }

    public static <T> T findByNumber(long id, Class<T> cls) {
        return (T) getMedallionById(id, cls);
    }

    /**
     * Returns the same list getMedallions builds, or the store's own list for single-store
     * classes.
     */
    public static List findAll(Class cls) {
        return getMedallions(cls);
    }

    public static List getAll(Class cls) {
        return getMedallions(cls);
    }

    public static List listAll(Class cls) {
        return getMedallions(cls);
    }

    public static List getDevices(Class cls) {
        return getMedallions(cls);
    }

    public static List<BaseDevice> getKznDevices() {
        return getKznItems();
    }

    public static List<BaseDevice> getProDevices() {
        return getProMedallions();
    }

    public static List<BaseDevice> getLive2Devices() {
        return getDeviceLookupItems();
    }

    public static List<BaseDevice> getWalleDevices() {
        return getBluetoothDeviceInfos();
    }

    public static void refreshDeviceCache(BluetoothGatt gatt) {
        refreshGatt(gatt);
    }

    public static boolean isSupported(BluetoothDevice device) {
        return isBleDevice(device);
    }

    public static boolean isSupportedDevice(BluetoothDevice device) {
        return isBleDevice(device);
    }

    /**
     * False for a null device. Otherwise the result depends only on the address format, not on
     * Bluetooth support.
     */
    public static boolean isValidDevice(BluetoothDevice device) {
        return device != null && isValidMac(device.getAddress());
    }

    /** True when the device is one of the stored devices; otherwise reports it (verifyDeviceSaved). */
    public static boolean isKnownDevice(BluetoothDevice device, String className) {
        return device != null && verifyDeviceSaved(device, className);
    }

    /** The classic device can be used while no BLE medallion is stored (see getConnectionMode). */
    public static boolean canUseWalle() {
        // With nothing stored the mode is NONE. Then this and canUseMedallion are both true,
        // provided the matching system feature exists.
        return isBluetoothSupported() && getConnectionMode() != ConnectionManager.ConnectionMode.BLE;
    }

    /** A medallion can be used on a phone with BLE while no classic device is stored. */
    public static boolean canUseMedallion() {
        return isBleSupported() && getConnectionMode() != ConnectionManager.ConnectionMode.CLASSIC;
    }

    /** Forgets the device's pairing (unbondDevice). */
    public static boolean removeDevice(BluetoothDevice device) {
        return unbondDevice(device);
    }

    /** The phone has Bluetooth. */
    public static boolean isReady() {
        return isBluetoothSupported();
    }

    /** Drops the link to the device, so that the medallion keeper connects it afresh. */
    public static void connectDevice(BluetoothDevice device) {
        // The call only closes the connection and does not connect by itself. A null device does
        // nothing.
        forceCloseConnection(device);
    }

    /** Drops the advertisement scan, so that it starts afresh. */
    public static void restartDiscovery() {
        forceCloseAdvertisement();
    }

    /** After devices were stored or removed: the connection mode follows them. */
    public static void notifyDevicesChanged() {
        updateConnectionMode();
    }
}
