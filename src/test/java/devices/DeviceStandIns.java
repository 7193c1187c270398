package devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Puts the stand-in devices (stubs/devices) behind Robolectric's Bluetooth shadows, so that the
 * app's Bluetooth code finds them as on a phone: the adapter is on, the devices are bonded, a
 * medallion's GATT connection is served from {@link StandInMedallion#services()}, its notifications
 * reach the app's GATT callback, the medallions' and tags' advertisements come to the app's BLE
 * scans, and the classic GPS device answers over an RFCOMM socket.
 *
 * Use from a Robolectric test (or the start's boot) after the application is created:
 * <pre>
 *   StandInMedallion medallion = DeviceStandIns.addMedallion(StandInMedallion.Kind.PRO, 1234567L, "C0:FF:EE:00:00:01");
 *   DeviceStandIns.advertise(medallion);              // shows up in the app's scans
 *   medallion.addShot(7, 1, now, 50.06, 19.93);        // notified on the open connection
 *   StandInTag tag = DeviceStandIns.addTag(7L, "C0:FF:EE:00:01:07");
 *   DeviceStandIns.advertise(tag, tag.shot());
 *   StandInGpsDevice gps = DeviceStandIns.addGpsDevice("C0:FF:EE:00:02:01");
 *   DeviceStandIns.connectGps(gps, appServerSocket);    // once the app listens (BluetoothClientHelper)
 *   DeviceStandIns.attach(gps, appClientSocket);        // or once the app connected to it
 * </pre>
 */
public final class DeviceStandIns {

    private static final List<StandInMedallion> medallions = new ArrayList<>();
    private static final List<StandInTag> tags = new ArrayList<>();
    private static final List<StandInGpsDevice> gpsDevices = new ArrayList<>();
    private static final Set<BluetoothDevice> bonded = new HashSet<>();
    private static final java.util.Map<StandInMedallion, List<BluetoothGatt>> connections = new java.util.HashMap<>();

    private DeviceStandIns() {
    }

    public static BluetoothAdapter adapter() {
        Context context = RuntimeEnvironment.getApplication();
        // a phone with Bluetooth and Bluetooth LE
        shadowOf(context.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(context.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadow = shadowOf(adapter);
        shadow.setEnabled(true);
        shadow.setState(BluetoothAdapter.STATE_ON);
        return adapter;
    }

    /**
     * The devices of a golfer's bag, for the start and the device jobs' tests: a Pro medallion
     * (id 1234567), a Live 2 medallion (id 7654321) and a KZN medallion (id 2345678) advertising,
     * two club tags (ids 7 and 8) and the classic GPS device. The medallions keep a trackway file and answer their GATT commands;
     * the GPS device answers once the app listens (connectGps).
     */
    public static synchronized void installDefaults() {
        StandInMedallion pro = addMedallion(StandInMedallion.Kind.PRO, 1234567L, "C0:FF:EE:00:00:01");
        advertise(pro);
        StandInMedallion live = addMedallion(StandInMedallion.Kind.LIVE2, 7654321L, "C0:FF:EE:00:00:02");
        advertise(live);
        advertise(addMedallion(StandInMedallion.Kind.KZN, 2345678L, "C0:FF:EE:00:00:03"));
        addTag(7L, "C0:FF:EE:00:01:07");
        addTag(8L, "C0:FF:EE:00:01:08");
        addGpsDevice("C0:FF:EE:00:02:01");
    }

    /** Forgets the stand-ins (between tests). */
    public static synchronized void reset() {
        medallions.clear();
        tags.clear();
        gpsDevices.clear();
        bonded.clear();
        connections.clear();
    }

    private static BluetoothDevice device(String address, String name, int type) {
        BluetoothAdapter adapter = adapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setType(type);
        shadow.setBondState(BluetoothDevice.BOND_BONDED);
        shadow.setCreatedBond(true);
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(new HashSet<>(bonded));
        return device;
    }

    /** A medallion: bonded, and served on every GATT connection the app opens to it. */
    public static synchronized StandInMedallion addMedallion(StandInMedallion.Kind kind, long medallionId, String address) {
        final StandInMedallion medallion = new StandInMedallion(kind, medallionId, address);
        BluetoothDevice device = device(address, medallion.name, BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(device).setGattConnectionInterceptor(gatt -> serve(medallion, gatt));
        medallions.add(medallion);
        return medallion;
    }

    private static void serve(StandInMedallion medallion, BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        for (BluetoothGattService service : medallion.services()) {
            shadow.addDiscoverableService(service);
            // Robolectric accepts setCharacteristicNotification only for the characteristics allowed here
            for (android.bluetooth.BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                if ((characteristic.getProperties() & android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    shadow.allowCharacteristicNotification(characteristic);
                }
            }
        }
        // notifications reach each open connection later, in order, each with its own value
        List<BluetoothGatt> open = connections.computeIfAbsent(medallion, m -> new ArrayList<>());
        open.add(gatt);
        android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        medallion.setNotifier((characteristic, value, toItsConnectionOnly) -> main.post(() -> {
            for (BluetoothGatt each : new ArrayList<>(open)) {
                ShadowBluetoothGatt link = shadowOf(each);
                BluetoothGattCallback callback = link.getGattCallback();
                BluetoothGattService service = each.getService(characteristic.getService().getUuid());
                android.bluetooth.BluetoothGattCharacteristic own = service == null ? null : service.getCharacteristic(characteristic.getUuid());
                if (toItsConnectionOnly && own != characteristic) {
                    continue;
                }
                // as on a phone, only a connection that turned the characteristic's notifications on gets them
                android.bluetooth.BluetoothGattDescriptor config = own == null ? null : own.getDescriptor(StandInMedallion.CLIENT_CONFIGURATION);
                boolean on = config != null && config.getValue() != null && config.getValue().length > 0 && config.getValue()[0] != 0;
                if (callback != null && on && own instanceof StandInMedallion.Characteristic && link.isConnected() && !link.isClosed()) {
                    ((StandInMedallion.Characteristic) own).set(value);
                    callback.onCharacteristicChanged(each, own);
                }
            }
        }));
        // as on a phone, the connection is reported after connectGatt has returned (on the caller's looper when it has one)
        android.os.Looper looper = android.os.Looper.myLooper();
        new android.os.Handler(looper != null ? looper : android.os.Looper.getMainLooper()).post(() -> {
            shadow.notifyConnection(medallion.address);
            // the phone then counts the medallion among its connected GATT devices
            BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
            shadowOf(manager).addDevice(android.bluetooth.BluetoothProfile.GATT, android.bluetooth.BluetoothProfile.STATE_CONNECTED, gatt.getDevice());
        });
    }

    /** A club tag (it only advertises). */
    public static synchronized StandInTag addTag(long tagId, String address) {
        StandInTag tag = new StandInTag(tagId, address);
        device(address, "Tag " + tagId, BluetoothDevice.DEVICE_TYPE_LE);
        tags.add(tag);
        return tag;
    }

    /** The classic GPS device, bonded; it answers once connected ({@link #connectGps}). */
    public static synchronized StandInGpsDevice addGpsDevice(String address) {
        StandInGpsDevice gps = new StandInGpsDevice(address);
        device(address, gps.name, BluetoothDevice.DEVICE_TYPE_CLASSIC);
        gpsDevices.add(gps);
        return gps;
    }

    /**
     * Binds the app's classic link service (BluetoothConnectionService) as Android would: Robolectric
     * hands bindService no service of its own. Once the app binds it, it listens for the GPS device
     * (connectGps on {@link #classicServerSocket()}). The service returned is the one bound.
     */
    public static org.robolectric.android.controller.ServiceController<org.melriria.game.data.service.BluetoothConnectionService> serveClassicLink() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        org.robolectric.android.controller.ServiceController<org.melriria.game.data.service.BluetoothConnectionService> service =
                org.robolectric.Robolectric.buildService(org.melriria.game.data.service.BluetoothConnectionService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, org.melriria.game.data.service.BluetoothConnectionService.class), service.get().onBind(null));
        return service;
    }

    /** The RFCOMM server socket the app's classic link listens on (null while it does not). */
    public static android.bluetooth.BluetoothServerSocket classicServerSocket() {
        unnamed.BluetoothClientHelper helper = unnamed.BluetoothClientHelper.getInstance(UUID.fromString("22c421c5-3d32-4c2c-8554-9a6d10a1ed07"), 1);
        return helper == null ? null : helper.getServerSocket();
    }

    /** Whether the app holds a GATT connection to the medallion open (a medallion advertises only while it has none). */
    public static synchronized boolean connected(StandInMedallion medallion) {
        return connections.getOrDefault(medallion, new ArrayList<>()).stream().anyMatch(gatt -> !shadowOf(gatt).isClosed());
    }

    /** The medallion advertises (now, to running scans, and to the scans started later). */
    public static void advertise(StandInMedallion medallion) {
        advertise(medallion.address, medallion.scanRecord());
    }

    /** A tag's advertisement (StandInTag.shot() or doubleTap()). */
    public static void advertise(StandInTag tag, byte[] record) {
        advertise(tag.address, record);
    }

    public static void advertise(String address, byte[] record) {
        BluetoothAdapter adapter = adapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -60,
                SystemClock.elapsedRealtimeNanos());
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        ShadowBluetoothLeScanner shadow = shadowOf(scanner);
        shadow.addScanResult(result);
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadow.getActiveScans())) {
            ScanCallback callback = scan.scanCallback();
            if (callback == null || !matches(scan.scanFilters(), result)) {
                continue;
            }
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The GPS device connects to the app, which listens on this RFCOMM server socket
     * (unnamed.BluetoothClientHelper.startListening: listenUsingRfcommWithServiceRecord); from then
     * on it answers the app's commands. The app's accept() returns the connection.
     */
    public static BluetoothSocket connectGps(StandInGpsDevice gps, android.bluetooth.BluetoothServerSocket appServer) throws Exception {
        BluetoothAdapter adapter = adapter();
        BluetoothSocket socket = shadowOf(appServer).deviceConnected(adapter.getRemoteDevice(gps.address));
        attach(gps, socket);
        return socket;
    }

    /**
     * The same for an app that runs a background RFCOMM server for this uuid
     * (BluetoothAdapter.startRfcommServer).
     */
    public static BluetoothSocket connectGps(StandInGpsDevice gps, UUID uuid) throws Exception {
        BluetoothAdapter adapter = adapter();
        BluetoothSocket socket = shadowOf(adapter).addIncomingRfcommConnection(adapter.getRemoteDevice(gps.address), uuid);
        attach(gps, socket);
        return socket;
    }

    /** Serves the GPS device on a socket the app opened itself (createRfcommSocketToServiceRecord). */
    public static void attach(StandInGpsDevice gps, BluetoothSocket socket) throws Exception {
        ShadowBluetoothSocket shadow = shadowOf(socket);
        gps.attach(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
    }

    public static synchronized List<StandInMedallion> medallions() {
        return new ArrayList<>(medallions);
    }

    public static synchronized List<StandInTag> tags() {
        return new ArrayList<>(tags);
    }

    public static synchronized List<StandInGpsDevice> gpsDevices() {
        return new ArrayList<>(gpsDevices);
    }
}
