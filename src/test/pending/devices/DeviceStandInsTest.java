package devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The stand-in devices answer over Robolectric's Bluetooth shadows in the app's framing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceStandInsTest {

    @Before
    public void setUp() {
        DeviceStandIns.reset();
    }

    @Test
    public void medallionServesGattReadsWritesAndNotifications() {
        StandInMedallion medallion = DeviceStandIns.addMedallion(StandInMedallion.Kind.PRO, 1234567L, "C0:FF:EE:00:00:01");
        BluetoothDevice device = DeviceStandIns.adapter().getRemoteDevice(medallion.address);
        List<String> events = new ArrayList<>();
        List<byte[]> values = new ArrayList<>();
        BluetoothGatt gatt = device.connectGatt(RuntimeEnvironment.getApplication(), false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                events.add("state " + newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                events.add("services " + g.getServices().size());
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                values.add(c.getValue());
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                events.add("written " + c.getUuid());
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                events.add("notified " + c.getUuid());
                values.add(c.getValue());
            }
        });
        ShadowLooper.idleMainLooper();
        assertTrue(events.toString(), events.contains("state " + android.bluetooth.BluetoothProfile.STATE_CONNECTED));
        gatt.discoverServices();
        ShadowLooper.idleMainLooper();
        assertTrue(events.toString(), events.contains("services 4"));

        BluetoothGattCharacteristic fw = gatt.getService(StandInMedallion.DEVICE_INFORMATION_SERVICE).getCharacteristic(StandInMedallion.FW_REV);
        gatt.readCharacteristic(fw);
        ShadowLooper.idleMainLooper();
        assertEquals("8.1.0", new String(values.get(values.size() - 1), StandardCharsets.US_ASCII));

        BluetoothGattCharacteristic pair = gatt.getService(StandInMedallion.PRO_MEDALLION_SERVICE).getCharacteristic(StandInMedallion.PAIR_TAG);
        byte[] pairing = new byte[8];
        System.arraycopy(StandInMedallion.le32(7), 0, pairing, 0, 4);
        System.arraycopy(StandInMedallion.le32(4242), 0, pairing, 4, 4);
        pair.setValue(pairing);
        gatt.writeCharacteristic(pair);
        ShadowLooper.idleMainLooper();
        assertEquals(Long.valueOf(4242), medallion.pairedTags.get(7L));

        BluetoothGattCharacteristic shotCharacteristic = gatt.getService(StandInMedallion.PRO_MEDALLION_SERVICE).getCharacteristic(StandInMedallion.SHOT);
        assertTrue(gatt.setCharacteristicNotification(shotCharacteristic, true));
        android.bluetooth.BluetoothGattDescriptor config = shotCharacteristic.getDescriptor(StandInMedallion.CLIENT_CONFIGURATION);
        config.setValue(android.bluetooth.BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        assertTrue(gatt.writeDescriptor(config));
        ShadowLooper.idleMainLooper();

        byte[] shot = medallion.addShot(7, 1, 1742913930L, 50.0621, 19.937);
        ShadowLooper.idleMainLooper();
        assertTrue(events.toString(), events.contains("notified " + StandInMedallion.SHOT));
        assertArrayEquals(shot, values.get(values.size() - 1));
        assertTrue(new String(shot, 12, shot.length - 12, StandardCharsets.US_ASCII).startsWith("$GPRMC,"));
    }

    @Test
    public void medallionTransfersFiles() {
        StandInMedallion medallion = DeviceStandIns.addMedallion(StandInMedallion.Kind.PRO, 1234567L, "C0:FF:EE:00:00:01");
        BluetoothDevice device = DeviceStandIns.adapter().getRemoteDevice(medallion.address);
        List<byte[]> notes = new ArrayList<>();
        BluetoothGatt gatt = device.connectGatt(RuntimeEnvironment.getApplication(), false, new BluetoothGattCallback() {
            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                notes.add(c.getValue().clone());
            }
        });
        ShadowLooper.idleMainLooper();
        gatt.discoverServices();
        ShadowLooper.idleMainLooper();
        BluetoothGattCharacteristic tx = gatt.getService(StandInMedallion.PRO_MEDALLION_SERVICE).getCharacteristic(StandInMedallion.FT_TX);
        BluetoothGattCharacteristic rx = gatt.getService(StandInMedallion.PRO_MEDALLION_SERVICE).getCharacteristic(StandInMedallion.FT_RX);
        assertTrue(gatt.setCharacteristicNotification(tx, true));

        // download the trackway: chunks until the last (type 3), then the ack
        rx.setValue(new byte[]{'D', 'L'});
        gatt.writeCharacteristic(rx);
        ShadowLooper.idleMainLooper();
        // a batch (chunkSize chunks) at a time: the app acks the last chunk of each
        for (int batches = 0; batches < 10 && notes.get(notes.size() - 1)[0] == 2; batches++) {
            rx.setValue(new byte[]{6, notes.get(notes.size() - 1)[1]});
            gatt.writeCharacteristic(rx);
            ShadowLooper.idleMainLooper();
        }
        java.io.ByteArrayOutputStream got = new java.io.ByteArrayOutputStream();
        for (byte[] chunk : notes) {
            got.write(chunk, 2, chunk.length - 2);
        }
        assertEquals(3, notes.get(notes.size() - 1)[0]);
        assertArrayEquals(medallion.files.get(StandInMedallion.FILE_LOCATION_DATA), got.toByteArray());
        rx.setValue(new byte[]{6, notes.get(notes.size() - 1)[1]});
        gatt.writeCharacteristic(rx);

        // upload aGPS data in two chunks: acknowledged after the last
        notes.clear();
        rx.setValue(new byte[]{'U', 'G', 'a', 'g', 'p', 's'});
        gatt.writeCharacteristic(rx);
        byte[] first = new byte[20];
        first[0] = 2;
        first[1] = 0;
        rx.setValue(first);
        gatt.writeCharacteristic(rx);
        rx.setValue(new byte[]{3, 1, 7, 7});
        gatt.writeCharacteristic(rx);
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new byte[]{6, 1}, notes.get(notes.size() - 1));
        assertEquals(20, medallion.uploads.get("G:agps").length);
    }

    @Test
    public void medallionAndTagAdvertiseToScans() {
        StandInMedallion medallion = DeviceStandIns.addMedallion(StandInMedallion.Kind.PRO, 1234567L, "C0:FF:EE:00:00:01");
        StandInTag tag = DeviceStandIns.addTag(7L, "C0:FF:EE:00:01:07");
        List<ScanResult> results = new ArrayList<>();
        DeviceStandIns.adapter().getBluetoothLeScanner().startScan(null, new android.bluetooth.le.ScanSettings.Builder().build(), new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                results.add(result);
            }
        });
        DeviceStandIns.advertise(medallion);
        DeviceStandIns.advertise(tag, tag.shot());
        assertEquals(2, results.size());
        byte[] maker = results.get(0).getScanRecord().getManufacturerSpecificData(StandInMedallion.COMPANY_ID);
        assertEquals(1234567L, StandInMedallion.readLe32(maker, 0));
        assertTrue(results.get(0).getScanRecord().getServiceUuids().toString().contains(StandInMedallion.PRO_MEDALLION_SERVICE.toString()));
        byte[] shotData = results.get(1).getScanRecord().getServiceData(new android.os.ParcelUuid(StandInTag.ADVERTISEMENT_TAG_SERVICE));
        assertEquals(7L, StandInMedallion.readLe32(shotData, 0));
        assertEquals(1, shotData[4]);
        assertEquals(StandInTag.FLAG_SHOT, shotData[6]);
    }

    @Test
    public void installDefaultsGivesTheBag() {
        DeviceStandIns.installDefaults();
        assertEquals(2, DeviceStandIns.medallions().size());
        assertEquals(2, DeviceStandIns.tags().size());
        assertEquals(1, DeviceStandIns.gpsDevices().size());
        assertEquals(5, DeviceStandIns.adapter().getBondedDevices().size());
    }

    @Test
    public void gpsDeviceAnswersItsTextCommands() throws Exception {
        StandInGpsDevice gps = DeviceStandIns.addGpsDevice("C0:FF:EE:00:02:01");
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        BluetoothAdapter adapter = DeviceStandIns.adapter();
        BluetoothServerSocket server = adapter.listenUsingRfcommWithServiceRecord("GPS device", uuid);
        DeviceStandIns.connectGps(gps, server);
        BluetoothSocket socket = server.accept(5000);
        OutputStream out = socket.getOutputStream();
        InputStream in = socket.getInputStream();
        out.write((StandInGpsDevice.sentence("AMT,INFO,0") + "\n\r").getBytes(StandardCharsets.US_ASCII));
        out.flush();
        assertEquals("3.2.1,2,AMT-100,1024,MelriRia GPS,75,88" + StandInGpsDevice.END, readAnswer(in));
        out.write((StandInGpsDevice.sentence("AMT,FLLZ") + "\n\r").getBytes(StandardCharsets.US_ASCII));
        out.flush();
        String list = readAnswer(in);
        assertTrue(list, list.startsWith("AMT_2503_142530&"));
        assertTrue(list, list.contains("LOG_0001&"));
    }

    private static String readAnswer(InputStream in) throws Exception {
        StringBuilder sb = new StringBuilder();
        byte[] buffer = new byte[1024];
        long until = System.currentTimeMillis() + 5000;
        while (!sb.toString().endsWith(StandInGpsDevice.END) && System.currentTimeMillis() < until) {
            int n = in.read(buffer);
            if (n < 0) {
                break;
            }
            sb.append(new String(buffer, 0, n, StandardCharsets.US_ASCII));
        }
        return sb.toString();
    }
}
