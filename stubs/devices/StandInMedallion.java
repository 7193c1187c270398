package devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import unnamed.TagUtils;

/**
 * Stand-in for a medallion (Pro, KZN or Live 2): the real device is not here. It is a plain GATT
 * server in the app's own framing (unnamed.MedallionCommandCodec, GattUuid): the Generic Access,
 * Device Information and Battery services, and the medallion's own service with its shot,
 * confirmation, faults, busy status, pair tag, command interface, tag stats, tag firmware and
 * chunk size characteristics, the Location and Navigation service (its fixes), and the UART service that carries its log lines (commands written to
 * its RX are kept in {@link #received}). Reads answer from the state below; writes change it (pairing a tag,
 * clearing the tags, confirming a shot). It advertises its service with its id as manufacturer
 * data, as unnamed.BleManager and AdvertisementParser read it.
 *
 * Only Android's own Bluetooth classes are used here: {@link #services()} gives the GATT tree that
 * Robolectric's ShadowBluetoothGatt serves (addDiscoverableService), and {@link #scanRecord()} the
 * bytes of its scan result. The wiring into Robolectric's shadows is test code
 * (src/test/java/devices/DeviceStandIns.java).
 */
public class StandInMedallion {

    public static final UUID GENERIC_ACCESS_SERVICE = uuid("00001800-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_NAME = uuid("00002a00-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_INFORMATION_SERVICE = uuid("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID MANUFACTURER_NAME = uuid("00002a29-0000-1000-8000-00805f9b34fb");
    public static final UUID MODEL_NUMBER = uuid("00002a24-0000-1000-8000-00805f9b34fb");
    public static final UUID SERIAL_NUMBER = uuid("00002a25-0000-1000-8000-00805f9b34fb");
    public static final UUID HW_REV = uuid("00002a27-0000-1000-8000-00805f9b34fb");
    public static final UUID FW_REV = uuid("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID SW_REV = uuid("00002a28-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_SERVICE = uuid("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL = uuid("00002a19-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIGURATION = uuid("00002902-0000-1000-8000-00805f9b34fb");

    public static final UUID PRO_MEDALLION_SERVICE = uuid("14e195af-208e-958d-f543-32ecbc469e65");
    public static final UUID LIVE2_MEDALLION_SERVICE = uuid("1ddf7850-f63e-4c46-8730-b4e66ad71646");
    public static final UUID SHOT = uuid("4f2d584b-10ef-4bbe-7646-57b2e127ed16");
    public static final UUID CONFIRMATION = uuid("b910df91-d874-0b9a-5540-240d4bacd997");
    public static final UUID PAIR_TAG = uuid("a696460d-8539-ef89-0c45-bb0a95551ce3");
    public static final UUID COMMAND_INTERFACE = uuid("c92a7671-5f1e-859c-3d46-20304176dfa6");
    public static final UUID FAULTS = uuid("4f31fd8c-e658-45bf-8b02-30a10a23d77b");
    public static final UUID TAG_STATS = uuid("8330fa64-d12a-db81-3b44-fe33d90810e4");
    public static final UUID TAG_FW_VERSION = uuid("c97a430f-acea-7d86-ac48-37aff6b845e7");
    public static final UUID BUSY_STATUS = uuid("4ef3acd7-2bc3-43a8-b1de-e9d0091d4dda");
    public static final UUID CHUNK_SIZE = uuid("dcd86cf9-d7f0-40a1-8e8a-377a92a7f502");
    /** File transfer: the medallion's notifications (acks, download chunks) and the app's writes (headers, upload chunks). */
    public static final UUID FT_TX = uuid("bfc82d84-a519-11e7-abc4-cec278b6b50a");
    public static final UUID FT_RX = uuid("bfc83018-a519-11e7-abc4-cec278b6b50a");
    public static final UUID LOCATION_AND_NAVIGATION_SERVICE = uuid("00001819-0000-1000-8000-00805f9b34fb");
    public static final UUID LOCATION_AND_SPEED = uuid("00002a67-0000-1000-8000-00805f9b34fb");
    public static final UUID UART_SERVICE = uuid("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UART_TX = uuid("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UART_RX = uuid("6e400002-b5a3-f393-e0a9-e50e24dcca9e");

    /** File types of the transfers (unnamed.FileTransferSocket.MessageType). */
    public static final char FILE_MEDALLION_FW = 'M';
    public static final char FILE_TAG_VIA_MEDALLION_FW = 'O';
    public static final char FILE_TAG_FW = 'T';
    public static final char FILE_TAG_CONFIG = 'C';
    public static final char FILE_SHOT_DATA = 'S';
    public static final char FILE_LOCATION_DATA = 'L';
    public static final char FILE_TAG_LOG = 'l';
    public static final char FILE_AGPS_DATA = 'G';
    public static final char FILE_MEDALLION_LOG = 'Z';

    /** The company id in front of the advertised medallion id. */
    public static final int COMPANY_ID = 0x0059;

    public enum Kind {
        PRO(PRO_MEDALLION_SERVICE, TagUtils.DeviceFamily.PRO.getDisplayName()),
        KZN(PRO_MEDALLION_SERVICE, TagUtils.DeviceFamily.KZN.getDisplayName()),
        LIVE2(LIVE2_MEDALLION_SERVICE, TagUtils.DeviceFamily.LIVE.getDisplayName());

        public final UUID service;
        public final String defaultName;

        Kind(UUID service, String defaultName) {
            this.service = service;
            this.defaultName = defaultName;
        }
    }

    /**
     * Told when the medallion notifies (a new shot, a file transfer ack or chunk); the wiring
     * delivers it later, in order, with this value (Characteristic.set before the app's callback), to
     * every connection that turned the characteristic's notifications on, or, with toItsConnectionOnly,
     * to the one connection whose GATT tree holds this characteristic.
     */
    public interface Notifier {
        void notify(Characteristic characteristic, byte[] value, boolean toItsConnectionOnly);
    }

    public final Kind kind;
    public final long medallionId;
    public final String address;
    public String name;
    public String manufacturer = "MelriRia";
    public String model = "MR-1";
    public String serialNumber;
    public String hardwareRevision = "0x30";
    public String firmwareRevision = "8.1.0";
    public String softwareRevision = "1.0.0";
    public String tagFirmwareRevision = "1.0.0.0";
    public int batteryLevel = 87;
    public int chunkSize = 20;
    /** Busy with a round (the medallion answers its busy status with this). */
    public boolean busy;
    public int roundIndex;
    public boolean hapticFeedback = true;

    /** The club tags paired to it: tag id to user equipment id, in pairing order. */
    public final Map<Long, Long> pairedTags = new LinkedHashMap<>();
    /** Shots not confirmed yet, oldest first, each in unnamed.CoordinateUtil's framing. */
    public final LinkedList<byte[]> shots = new LinkedList<>();
    /** Faults not read yet, each in unnamed.FaultParser's framing. */
    public final LinkedList<byte[]> faults = new LinkedList<>();
    /** Every command the app sent, as "READ uuid" / "WRITE uuid hex", for tests to look at. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    /** Files the app can download, by file type (FILE_LOCATION_DATA: the round's trackway, ...). */
    public final Map<Character, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Files the app uploaded (firmware, aGPS, tag config), by "type:header text". */
    public final Map<String, byte[]> uploads = Collections.synchronizedMap(new LinkedHashMap<>());

    private int tagStatsIndex;
    private Notifier notifier;
    private Characteristic batteryCharacteristic;
    private Characteristic shotCharacteristic;
    private Characteristic txCharacteristic;
    private Characteristic uartTxCharacteristic;

    // the file transfer under way: 'U' upload, 'D' download, 0 none
    private char transfer;
    private String transferKey;
    private ByteArrayOutputStream uploaded;
    private int uploadedChunks;
    private byte[] download;
    private int batchStart;
    private boolean lastSent;

    public StandInMedallion(Kind kind, long medallionId, String address) {
        this.kind = kind;
        this.medallionId = medallionId;
        this.address = address;
        this.name = kind.defaultName;
        this.serialNumber = Long.toString(medallionId);
        files.put(FILE_LOCATION_DATA, trackway(1742913930000L, 50.0621, 19.9370, 10));
        files.put(FILE_MEDALLION_LOG, "medallion log\n".getBytes(StandardCharsets.US_ASCII));
    }

    public void setNotifier(Notifier notifier) {
        this.notifier = notifier;
    }

    /** The battery drains or charges: the level is notified, as the medallion does. */
    public synchronized void setBatteryLevel(int level) {
        batteryLevel = level;
        if (notifier != null && batteryCharacteristic != null) {
            notifier.notify(batteryCharacteristic, new byte[]{(byte) level}, false);
        }
    }

    /** A line of the medallion's log, notified on its UART TX as it writes it (CRLF at the end). */
    public synchronized void log(String line) {
        if (notifier != null && uartTxCharacteristic != null) {
            notifier.notify(uartTxCharacteristic, (line + "\r\n").getBytes(StandardCharsets.US_ASCII), false);
        }
    }

    // ------------------------------------------------------------------ what the medallion holds

    /** A shot of a tag at a place and time, as the medallion reports it: tag id, shot id, time, $GPRMC. */
    public synchronized byte[] addShot(long tagId, long shotId, long timeSeconds, double latitude, double longitude) {
        byte[] text = gprmc(timeSeconds, latitude, longitude).getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(le32(tagId), 0, 4);
        out.write(le32(shotId), 0, 4);
        out.write(le32(timeSeconds), 0, 4);
        out.write(text, 0, text.length);
        byte[] shot = out.toByteArray();
        shots.add(shot);
        if (notifier != null && shotCharacteristic != null) {
            notifier.notify(shotCharacteristic, shot, false);
        }
        return shot;
    }

    /** A fault: code (u16), time (u32 seconds), text. */
    public synchronized void addFault(int code, long timeSeconds, String text) {
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        byte[] fault = new byte[6 + t.length];
        fault[0] = (byte) code;
        fault[1] = (byte) (code >> 8);
        System.arraycopy(le32(timeSeconds), 0, fault, 2, 4);
        System.arraycopy(t, 0, fault, 6, t.length);
        faults.add(fault);
    }

    /** The busy status answer: [busy, round index, busy]; all 0 when idle. */
    public synchronized byte[] busyStatus() {
        return new byte[]{(byte) (busy ? 1 : 0), (byte) roundIndex, (byte) (busy ? 1 : 0)};
    }

    /**
     * The state of one paired tag (unnamed.StatusPacket): id u32, last seen u32 seconds, battery,
     * firmware text. Empty after the last tag, and the next read starts again.
     */
    public synchronized byte[] nextTagStats() {
        List<Long> ids = new ArrayList<>(pairedTags.keySet());
        if (tagStatsIndex >= ids.size()) {
            tagStatsIndex = 0;
            return new byte[0];
        }
        long id = ids.get(tagStatsIndex++);
        byte[] fw = tagFirmwareRevision.getBytes(StandardCharsets.US_ASCII);
        byte[] packet = new byte[9 + fw.length];
        System.arraycopy(le32(id), 0, packet, 0, 4);
        System.arraycopy(le32(System.currentTimeMillis() / 1000L), 0, packet, 4, 4);
        packet[8] = (byte) 90;
        System.arraycopy(fw, 0, packet, 9, fw.length);
        return packet;
    }

    // ------------------------------------------------------------------ advertising

    /**
     * The raw advertising record: flags, the medallion's 128-bit service, its id (u32, little
     * endian) as manufacturer data behind the company id, and its name.
     */
    public byte[] scanRecord() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        out.write(17);
        out.write(0x07);
        byte[] service = uuidLe(kind.service);
        out.write(service, 0, 16);
        byte[] id = le32(medallionId);
        out.write(7);
        out.write(0xFF);
        out.write(COMPANY_ID & 0xFF);
        out.write((COMPANY_ID >> 8) & 0xFF);
        out.write(id, 0, 4);
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        int len = Math.min(n.length, 31 - out.size() - 2);
        if (len > 0) {
            out.write(len + 1);
            out.write(0x09);
            out.write(n, 0, len);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ GATT

    /** A fresh GATT tree for one connection; reads and writes go to this medallion's state. */
    public List<BluetoothGattService> services() {
        List<BluetoothGattService> list = new ArrayList<>();

        BluetoothGattService access = new BluetoothGattService(GENERIC_ACCESS_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        access.addCharacteristic(readable(DEVICE_NAME, () -> ascii(name)));
        list.add(access);

        BluetoothGattService info = new BluetoothGattService(DEVICE_INFORMATION_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        info.addCharacteristic(readable(MANUFACTURER_NAME, () -> ascii(manufacturer)));
        info.addCharacteristic(readable(MODEL_NUMBER, () -> ascii(model)));
        info.addCharacteristic(readable(SERIAL_NUMBER, () -> ascii(serialNumber)));
        info.addCharacteristic(readable(HW_REV, () -> ascii(hardwareRevision)));
        info.addCharacteristic(readable(FW_REV, () -> ascii(firmwareRevision)));
        info.addCharacteristic(readable(SW_REV, () -> ascii(softwareRevision)));
        list.add(info);

        BluetoothGattService battery = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        batteryCharacteristic = readable(BATTERY_LEVEL, () -> new byte[]{(byte) batteryLevel});
        battery.addCharacteristic(batteryCharacteristic);
        list.add(battery);

        BluetoothGattService own = new BluetoothGattService(kind.service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        shotCharacteristic = new Characteristic(SHOT, this::currentShot, null);
        own.addCharacteristic(shotCharacteristic);
        own.addCharacteristic(new Characteristic(CONFIRMATION, () -> new byte[0], this::confirmShot));
        own.addCharacteristic(new Characteristic(FAULTS, this::nextFault, null));
        own.addCharacteristic(new Characteristic(BUSY_STATUS, this::busyStatus, null));
        own.addCharacteristic(new Characteristic(CHUNK_SIZE, () -> new byte[]{(byte) chunkSize, (byte) (chunkSize >> 8)},
                value -> chunkSize = value.length == 0 ? chunkSize : (value[0] & 0xFF) | (value.length > 1 ? (value[1] & 0xFF) << 8 : 0)));
        txCharacteristic = new Characteristic(FT_TX, () -> new byte[0], null);
        own.addCharacteristic(txCharacteristic);
        own.addCharacteristic(new Characteristic(FT_RX, () -> new byte[0], this::fileTransfer));
        if (kind != Kind.LIVE2) {
            own.addCharacteristic(new Characteristic(PAIR_TAG, () -> new byte[0], this::pairTag));
            own.addCharacteristic(new Characteristic(COMMAND_INTERFACE, () -> new byte[0], this::command));
            own.addCharacteristic(new Characteristic(TAG_STATS, this::nextTagStats, null));
            own.addCharacteristic(readable(TAG_FW_VERSION, () -> ascii(tagFirmwareRevision)));
        } else {
            own.addCharacteristic(new Characteristic(COMMAND_INTERFACE, () -> new byte[0], this::command));
        }
        list.add(own);

        BluetoothGattService navigation = new BluetoothGattService(LOCATION_AND_NAVIGATION_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        navigation.addCharacteristic(new Characteristic(LOCATION_AND_SPEED, () -> new byte[0], null));
        list.add(navigation);

        BluetoothGattService uart = new BluetoothGattService(UART_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        uartTxCharacteristic = new Characteristic(UART_TX, () -> new byte[0], null);
        uart.addCharacteristic(uartTxCharacteristic);
        uart.addCharacteristic(new Characteristic(UART_RX, () -> new byte[0], value -> { }));
        list.add(uart);
        return list;
    }

    private synchronized byte[] currentShot() {
        return shots.isEmpty() ? new byte[0] : shots.getFirst();
    }

    /** A confirmation names the shot it confirms (its data, or the shot characteristic's uuid): the oldest goes. */
    private synchronized void confirmShot(byte[] value) {
        if (shots.isEmpty()) {
            return;
        }
        for (byte[] shot : shots) {
            if (Arrays.equals(shot, value)) {
                shots.remove(shot);
                return;
            }
        }
        shots.removeFirst();
    }

    private synchronized byte[] nextFault() {
        return faults.isEmpty() ? new byte[0] : faults.removeFirst();
    }

    /** Pair tag: tag id u32, user equipment id u32 (unnamed.TagCodec.encodePairTag). */
    private synchronized void pairTag(byte[] value) {
        if (value == null || value.length < 8) {
            return;
        }
        pairedTags.put(readLe32(value, 0), readLe32(value, 4));
    }

    /**
     * The command interface: the app's commands all write an empty action here
     * (MedallionCommandCodec.MedallionCommand), which it reads back as "clear the paired tags".
     */
    private synchronized void command(byte[] value) {
        if (value == null || value.length == 0) {
            pairedTags.clear();
            tagStatsIndex = 0;
        }
    }

    private Characteristic readable(UUID uuid, Reader reader) {
        return new Characteristic(uuid, reader, null);
    }

    interface Reader {
        byte[] read();
    }

    interface Writer {
        void write(byte[] value);
    }

    /**
     * One characteristic of the medallion. A read (Robolectric's ShadowBluetoothGatt taking the
     * value to answer readCharacteristic) asks the medallion's state for the answer; a write
     * (setValue, as the app's write does) hands the bytes to the medallion. Otherwise the value is
     * what was last read, written or notified, as on a phone.
     */
    public final class Characteristic extends BluetoothGattCharacteristic {
        private final Reader reader;
        private final Writer writer;
        private byte[] current = new byte[0];

        Characteristic(UUID uuid, Reader reader, Writer writer) {
            super(uuid,
                    PROPERTY_READ | PROPERTY_NOTIFY | (writer != null ? PROPERTY_WRITE : 0),
                    PERMISSION_READ | (writer != null ? PERMISSION_WRITE : 0));
            this.reader = reader;
            this.writer = writer;
            addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE) {
                // once a connection turns the battery level's notifications on, the medallion sends it its level
                @Override
                public boolean setValue(byte[] value) {
                    boolean set = super.setValue(value);
                    if (BATTERY_LEVEL.equals(uuid) && value != null && value.length > 0 && value[0] != 0 && notifier != null) {
                        notifier.notify(Characteristic.this, new byte[]{(byte) batteryLevel}, true);
                    }
                    return set;
                }
            });
        }

        /** The value of a notification being delivered. */
        public void set(byte[] value) {
            current = value == null ? new byte[0] : value;
        }

        @Override
        public byte[] getValue() {
            if (reader != null && isReadRequest()) {
                byte[] value = reader.read();
                current = value == null ? new byte[0] : value;
                received.add("READ " + getUuid());
            }
            return current;
        }

        @Override
        public boolean setValue(byte[] value) {
            current = value == null ? new byte[0] : value;
            received.add("WRITE " + getUuid() + " " + hex(value));
            if (writer != null) {
                writer.write(current);
            }
            return true;
        }
    }

    /** Whether the value is being taken to answer a read request (Robolectric's GATT shadow). */
    static boolean isReadRequest() {
        for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
            if ("readIncomingCharacteristic".equals(frame.getMethodName())) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ file transfer

    /**
     * The app's writes on the transfer characteristic (unnamed.FileTransferSocket): a header
     * [U|D, file type, text] starts a transfer; an upload then comes in chunks [2, index, up to 18
     * bytes], the last [3, index, ...], acknowledged [6, index] after each batch (chunkSize chunks)
     * and after the last; a download goes out in the same chunks, a batch at a time, the next after
     * the app's ack, again after its nack [21]. [0x18] cancels.
     */
    private synchronized void fileTransfer(byte[] value) {
        if (value.length == 0) {
            return;
        }
        int first = value[0] & 0xFF;
        if (value.length == 1 && first == 0x18) {
            transfer = 0;
            return;
        }
        if (value.length >= 2 && (first == 'U' || first == 'D')
                && (transfer == 0 || (value[1] & 0xFF) >= 'A')) {
            char type = (char) (value[1] & 0xFF);
            String text = new String(value, 2, value.length - 2, StandardCharsets.US_ASCII).trim();
            transferKey = type + ":" + text;
            if (first == 'U') {
                transfer = 'U';
                uploaded = new ByteArrayOutputStream();
                uploadedChunks = 0;
            } else {
                transfer = 'D';
                byte[] file = files.get(type);
                download = file == null ? new byte[0] : file;
                if (type == FILE_LOCATION_DATA && value.length == 11) {
                    download = between(download, readLe32(value, 2), readLe32(value, 6));
                }
                sendBatch(0);
            }
            return;
        }
        if (transfer == 'U' && (first == 2 || first == 3) && value.length >= 2) {
            uploaded.write(value, 2, value.length - 2);
            uploadedChunks++;
            if (first == 3) {
                uploads.put(transferKey, uploaded.toByteArray());
                transfer = 0;
                notifyTx(new byte[]{6, value[1]});
            } else if (uploadedChunks % batchSize() == 0) {
                notifyTx(new byte[]{6, value[1]});
            }
            return;
        }
        if (transfer == 'D') {
            if (first == 6) {
                if (lastSent) {
                    transfer = 0;
                } else {
                    sendBatch(batchStart + batchSize());
                }
            } else if (first == 21) {
                sendBatch(batchStart);
            }
        }
    }

    private int batchSize() {
        return chunkSize <= 0 ? 8 : chunkSize;
    }

    private void sendBatch(int start) {
        batchStart = start;
        lastSent = false;
        for (int index = start; index < start + batchSize(); index++) {
            int offset = index * 18;
            int length = Math.max(0, Math.min(18, download.length - offset));
            boolean last = offset + 18 >= download.length;
            byte[] chunk = new byte[2 + length];
            chunk[0] = (byte) (last ? 3 : 2);
            chunk[1] = (byte) (index % 256);
            System.arraycopy(download, Math.min(offset, download.length), chunk, 2, length);
            notifyTx(chunk);
            if (last) {
                lastSent = true;
                break;
            }
        }
    }

    private void notifyTx(byte[] value) {
        if (notifier != null && txCharacteristic != null) {
            notifier.notify(txCharacteristic, value, false);
        }
    }

    /** A trackway file as the medallion keeps it: a header line, then "time,latitude,longitude" lines. */
    public static byte[] trackway(long startMillis, double latitude, double longitude, int points) {
        StringBuilder sb = new StringBuilder("time,latitude,longitude\n");
        for (int i = 0; i < points; i++) {
            sb.append(startMillis + i * 60000L).append(',')
                    .append(String.format(Locale.US, "%.6f", latitude + i * 0.0004)).append(',')
                    .append(String.format(Locale.US, "%.6f", longitude + i * 0.0003)).append('\n');
        }
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * The location records from one time to another (seconds), under the file's header line: what
     * a location download asks for with a time window (unnamed.DeviceMessage.buildLocationDownload:
     * from u32, to u32, status).
     */
    private static byte[] between(byte[] file, long from, long to) {
        String[] lines = new String(file, StandardCharsets.US_ASCII).split("\n");
        StringBuilder sb = new StringBuilder(lines[0]).append('\n');
        for (int i = 1; i < lines.length; i++) {
            long seconds = Long.parseLong(lines[i].substring(0, lines[i].indexOf(','))) / 1000L;
            if (seconds >= from && seconds <= to) {
                sb.append(lines[i]).append('\n');
            }
        }
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    // ------------------------------------------------------------------ framing helpers

    public static byte[] le32(long value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static long readLe32(byte[] data, int offset) {
        return (data[offset] & 0xFFL) | (data[offset + 1] & 0xFFL) << 8 | (data[offset + 2] & 0xFFL) << 16 | (data[offset + 3] & 0xFFL) << 24;
    }

    /** A UUID as it stands in an advertising record: 16 bytes, least significant first. */
    public static byte[] uuidLe(UUID uuid) {
        byte[] out = new byte[16];
        long low = uuid.getLeastSignificantBits();
        long high = uuid.getMostSignificantBits();
        for (int i = 0; i < 8; i++) {
            out[i] = (byte) (low >> (8 * i));
            out[8 + i] = (byte) (high >> (8 * i));
        }
        return out;
    }

    public static String hex(byte[] value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : value) {
            sb.append(String.format(Locale.US, "%02X", b));
        }
        return sb.toString();
    }

    /** A $GPRMC sentence with its checksum for a place at a time (UTC). */
    public static String gprmc(long timeSeconds, double latitude, double longitude) {
        java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"), Locale.US);
        c.setTimeInMillis(timeSeconds * 1000L);
        String time = String.format(Locale.US, "%02d%02d%02d.00", c.get(java.util.Calendar.HOUR_OF_DAY), c.get(java.util.Calendar.MINUTE), c.get(java.util.Calendar.SECOND));
        String date = String.format(Locale.US, "%02d%02d%02d", c.get(java.util.Calendar.DAY_OF_MONTH), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.YEAR) % 100);
        String body = "GPRMC," + time + ",A," + nmea(Math.abs(latitude), 2) + "," + (latitude < 0 ? "S" : "N") + ","
                + nmea(Math.abs(longitude), 3) + "," + (longitude < 0 ? "W" : "E") + ",0.0,0.0," + date + ",,,A";
        int sum = 0;
        for (char ch : body.toCharArray()) {
            sum ^= ch;
        }
        return "$" + body + String.format(Locale.US, "*%02X", sum);
    }

    /** Degrees as NMEA's degrees and minutes ("ddmm.mmmm", "dddmm.mmmm"). */
    static String nmea(double degrees, int width) {
        int whole = (int) degrees;
        double minutes = (degrees - whole) * 60.0;
        return String.format(Locale.US, "%0" + width + "d%07.4f", whole, minutes);
    }

    private static byte[] ascii(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.US_ASCII);
    }

    private static UUID uuid(String text) {
        return UUID.fromString(text);
    }
}
