/*
 * Builds and tracks the BLE links to devices: a process-wide instance turns a peer into a command
 * socket, a notification server, a file transfer or an advertisement scan. Each link wraps its own
 * new GattConnection (two for a file transfer) or scanner. It keeps a stream of decoded messages
 * and a connection-state subject that starts at NOT_ACTIVE. The connection opens on the first call
 * that needs it. Each link also records itself in a static weak set, so the static force-close and
 * scan-restart helpers can find live links without keeping them alive. Errors and completion from
 * the connection set the state back to NOT_ACTIVE and end the message stream.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

/**
 * The BLE links to medallions and tags. Each link has a GATT connection of its own (GattConnection):
 * a command socket (BluetoothMessage through MedallionCommandCodec), the notification link of a
 * medallion (BluetoothDataPacket through ServiceCommandCodec), a file transfer (FileTransferSocket,
 * DeviceMessage in and out) and the advertisement scan (BleScanner, AdvertisementMessage out).
 */
public final class BleManager implements BluetoothConnector {

    /**
     * Created lazily under the class lock in getInstance and never replaced.
     */
    private static BleManager instance;
    /**
     * Weak keys drop a link once nothing else holds it. Links enter on construction and nothing
     * here removes them, so close alone does not take one out. Every access synchronizes on the
     * set itself.
     */
    private static final Set<Object> openLinks = Collections.newSetFromMap(new WeakHashMap<>());

    private final Context context;

    private BleManager(Context context) {
        // Holding the application context keeps the long-lived singleton from pinning an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; any later context argument is ignored.
     */
    public static synchronized BleManager getInstance(Context context) {
        if (instance == null) {
            instance = new BleManager(context);
        }
        return instance;
    }

    /** Drops the open links to a device (ActionRepository.forceCloseConnection). */
    static void forceCloseAll(BluetoothDevice device) {
        List<Object> links;
        synchronized (openLinks) {
            // The loop works on a copy taken under the lock, so forceClose runs without holding
            // it. A link constructed on another thread then cannot change the set mid-iteration.
            links = new ArrayList<>(openLinks);
        }
        for (Object link : links) {
            // Only command sockets and notification servers are matched, by their GattConnection's
            // key. File transfers and advertisement clients to the same device are left open. The
            // device must be non-null, since equals is called on it.
            if (link instanceof CommandSocket && device.equals(((CommandSocket) link).gatt.getKey())) {
                ((CommandSocket) link).gatt.forceClose();
            } else if (link instanceof NotificationServer && device.equals(((NotificationServer) link).gatt.getKey())) {
                ((NotificationServer) link).gatt.forceClose();
            }
        }
    }

    /** Stops the advertisement scans (ActionRepository.forceCloseAdvertisement), so that they start afresh. */
    static void restartScans() {
        List<Object> links;
        synchronized (openLinks) {
            links = new ArrayList<>(openLinks);
        }
        for (Object link : links) {
            // Only advertisement clients are touched; each re-subscribes its scanner through
            // resetAsync.
            if (link instanceof AdvertisementClient) {
                ((AdvertisementClient) link).resetAsync();
            }
        }
    }

    private static void opened(Object link) {
        synchronized (openLinks) {
            openLinks.add(link);
        }
    }

    private GattConnection newGatt(BluetoothDevice device) {
        // Every link gets a GattConnection of its own, opened at balanced connection priority.
        return new GattConnection(context, device, BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
    }

    private static GattUuid serviceOf(BluetoothPeer peer) {
        // A peer without a custom service falls back to the Pro medallion service.
        return peer instanceof DeviceWithCustomService ? ((DeviceWithCustomService) peer).getCustomService() : GattUuid.PRO_MEDALLION_SERVICE;
    }

    @Override
    public BluetoothCommandSocket connect(BluetoothPeer device) {
        // Nothing connects yet: the socket opens its GATT connection on its first receive, send or
        // state request.
        return new CommandSocket(newGatt(device.getDevice()), serviceOf(device));
    }

    @Override
    public MedallionClient createSession(DeviceWithCustomService... devices) {
        return new AdvertisementClient(new BleScanner(context), devices);
    }

    @Override
    public BluetoothServer listen(BluetoothPeer device) {
        return new NotificationServer(context, newGatt(device.getDevice()), device);
    }

    @Override
    public BluetoothDiscoverer getAdapter() {
        return new BluetoothDiscoverer(context);
    }

    @Override
    public BluetoothFileTransfer discover(BluetoothPeer device) {
        // Two separate GATT connections to the same device, the first used for writes and the
        // second for notifications.
        return new FileTransfer(context, device.getDevice(), serviceOf(device), newGatt(device.getDevice()), newGatt(device.getDevice()));
    }

    /** The start of a link: its GATT connection opens on the first subscription, once. */
    private abstract static class Link<T> {
        /**
         * Subscribers see only messages emitted after they subscribe. Once fail or end terminates
         * the subject, later messages are dropped, so a closed link cannot be reopened.
         */
        final PublishSubject<T> incoming = PublishSubject.create();
        /**
         * Replays the latest state to each new subscriber, which is what lets a send that arrives
         * after the link became ACTIVE go out at once.
         */
        final BehaviorSubject<ConnectionState> states = BehaviorSubject.createDefault(ConnectionState.NOT_ACTIVE);
        final CompositeDisposable disposables = new CompositeDisposable();
        /**
         * Guarded by the synchronized messages method, so start runs at most once per link.
         */
        private boolean started;

        abstract void start(long timeoutMillis);

        /**
         * Only the first call's timeout reaches start; later values are ignored. If send or a
         * state getter comes first, the connection starts with -1.
         */
        synchronized Observable<T> messages(long timeoutMillis) {
            if (!started) {
                started = true;
                start(timeoutMillis);
            }
            return incoming;
        }

        /**
         * The state drops first, so state observers see NOT_ACTIVE before message subscribers get
         * the error.
         */
        void fail(Throwable error) {
            states.onNext(ConnectionState.NOT_ACTIVE);
            incoming.onError(error);
        }

        /**
         * Disposing first also stops the mirrored state subscription. The final NOT_ACTIVE is
         * therefore pushed directly rather than coming from the connection.
         */
        void end() {
            disposables.dispose();
            states.onNext(ConnectionState.NOT_ACTIVE);
            incoming.onComplete();
        }
    }

    /** Commands to a medallion or a tag and their answers. */
    static final class CommandSocket extends Link<BluetoothMessage> implements BluetoothCommandSocket {
        final GattConnection gatt;
        private final GattUuid service;

        CommandSocket(GattConnection gatt, GattUuid service) {
            this.gatt = gatt;
            this.service = service;
            opened(this);
            // Mirrors the GATT state into states. The empty error handler keeps a failing state
            // stream from reaching RxJava's unhandled-error path.
            disposables.add(((Observable<ConnectionState>) gatt.observeStateChange()).subscribe(states::onNext, error -> { }));
        }

        @Override
        void start(long timeoutMillis) {
            disposables.add(((Observable<Object>) gatt.connect(timeoutMillis)).subscribe(event -> {
                // Events the codec cannot turn into a message come back as null and are skipped.
                BluetoothMessage message = MedallionCommandCodec.decodeWithService((DeviceEvent) event, service);
                if (message != null) {
                    incoming.onNext(message);
                }
            }, this::fail, this::end));
        }

        @Override
        public void send(BluetoothMessage message) {
            // Starts the connection if nothing has yet, so a command can be the first call on a
            // socket.
            messages(-1);
            // A command goes out once the device's services are known (the connection is ACTIVE).
            disposables.add(states.filter(state -> state == ConnectionState.ACTIVE).take(1)
                    .subscribe(state -> gatt.enqueueMessage(MedallionCommandCodec.buildMessage(message, service))));
        }

        @Override
        public Observable<BluetoothMessage> receive(long timeoutMillis) {
            return messages(timeoutMillis);
        }

        @Override
        public Observable<ConnectionState> connectionStates() {
            messages(-1);
            return states;
        }

        @Override
        public boolean isConnected() {
            // Reads the GattConnection's state field directly rather than the mirrored subject.
            return gatt.state == ConnectionState.ACTIVE;
        }

        @Override
        public void close() {
            // The GATT connection is closed before end disposes the subscriptions and completes
            // the stream.
            gatt.close();
            end();
        }
    }

    /** A medallion's notifications: shots, GPS, battery, tag stats and its log lines. */
    static final class NotificationServer extends Link<Message2> implements BluetoothServer {
        final GattConnection gatt;
        private final BluetoothNotifyWrapper link;
        private final ServiceCommandCodec codec;
        private final BluetoothPeer key;

        NotificationServer(Context context, GattConnection gatt, BluetoothPeer key) {
            this.gatt = gatt;
            this.key = key;
            this.link = new BluetoothNotifyWrapper(context, gatt);
            // The codec needs a DeviceWithCustomService, so a plain peer is wrapped with the Pro
            // medallion service.
            this.codec = new ServiceCommandCodec(key instanceof DeviceWithCustomService ? (DeviceWithCustomService) key
                    : new DeviceWithCustomService(key.getDevice(), key.getSerializedClass(), GattUuid.PRO_MEDALLION_SERVICE));
            opened(this);
            // Same state mirroring as the command socket, with errors swallowed.
            disposables.add(((Observable<ConnectionState>) gatt.observeStateChange()).subscribe(states::onNext, error -> { }));
        }

        @Override
        void start(long timeoutMillis) {
            // Notifications only: the confirmation of a notification switch (its descriptor, a fourth uuid) carries no data.
            disposables.add(((Observable<Object>) gatt.receive(timeoutMillis))
                    .filter(event -> ((DeviceEvent) event).getUuids().length < 4)
                    .map(event -> link.receiveMessage((DeviceEvent) event)).subscribe(
                    event -> incoming.onNext(codec.decode(event)), this::fail, this::end));
        }

        @Override
        public void send(Message2 message) {
            messages(-1);
            // Unlike the command socket, the encoded message is handed to the notify wrapper at
            // once, without waiting for ACTIVE.
            link.send(codec.encode(message));
        }

        @Override
        public Observable<Message2> receive(long timeoutMillis) {
            return messages(timeoutMillis);
        }

        @Override
        public Observable<ConnectionState> observeState() {
            messages(-1);
            return states;
        }

        @Override
        public boolean isConnected() {
            return gatt.state == ConnectionState.ACTIVE;
        }

        @Override
        public BluetoothDevice getKey() {
            return key.getDevice();
        }

        @Override
        public void close() {
            // Closes the notify wrapper rather than the GattConnection itself, then ends the link.
            link.close();
            end();
        }
    }

    /** Files to and from a medallion, through FileTransferSocket. */
    static final class FileTransfer extends Link<DeviceMessage> implements BluetoothFileTransfer {
        private final BluetoothDevice device;
        private final GattUuid service;
        private final FileTransferSocket socket;

        FileTransfer(Context context, BluetoothDevice device, GattUuid service, GattConnection writeGatt, GattConnection listenGatt) {
            this.device = device;
            this.service = service;
            this.socket = new FileTransferSocket(new BluetoothSocketWrapper(context, writeGatt), new BluetoothNotifyWrapper(context, listenGatt));
            opened(this);
            // States come from the file transfer socket, which drives both GATT connections.
            disposables.add(((Observable<ConnectionState>) socket.observeStateChange()).subscribe(states::onNext, error -> { }));
        }

        @Override
        void start(long timeoutMillis) {
            disposables.add(((Observable<Object>) socket.connect(timeoutMillis)).subscribe(
                    event -> incoming.onNext(toMessage((DeviceEvent) event)), this::fail, this::end));
        }

        /**
         * Forward mapping used for outgoing requests. Any type not listed, and any later-added
         * one, becomes MED_LOG_DATA.
         */
        private static FileTransferSocket.MessageType typeOf(DeviceMessage.MessageType type) {
            switch (type) {
                case UPLOAD_MEDALLION_FIRMWARE_FILE: return FileTransferSocket.MessageType.MEDALLION_FW;
                case UPLOAD_TAG_FIRMWARE_VIA_MEDALLION_FILE: return FileTransferSocket.MessageType.TAG_VIA_MEDALLION_FW;
                case UPLOAD_TAG_FIRMWARE_FILE: return FileTransferSocket.MessageType.TAG_FW;
                case UPLOAD_TAG_CONFIG_FILE: return FileTransferSocket.MessageType.TAG_CONFIG;
                case UPLOAD_AGPS_CONFIG_FILE: return FileTransferSocket.MessageType.AGPS_DATA;
                case DOWNLOAD_SHOT_FILE: return FileTransferSocket.MessageType.SHOT_DATA;
                case DOWNLOAD_LOCATION_FILE: return FileTransferSocket.MessageType.LOCATION_DATA;
                case DOWNLOAD_TAG_LOGS_FROM_TAG: return FileTransferSocket.MessageType.TAG_LOG_DATA;
                default: return FileTransferSocket.MessageType.MED_LOG_DATA;
            }
        }

        /**
         * Reverse lookup by scanning every DeviceMessage type in declaration order and taking the
         * first one whose forward mapping matches. For MED_LOG_DATA that is the first constant
         * that falls into the default branch. It returns null only if no type maps to the given
         * one.
         */
        private static DeviceMessage.MessageType typeOf(FileTransferSocket.MessageType type) {
            for (DeviceMessage.MessageType candidate : DeviceMessage.MessageType.values()) {
                if (typeOf(candidate) == type) {
                    return candidate;
                }
            }
            return null;
        }

        /** A request in FileTransferSocket's form: service, notify and data characteristics, transfer and file type, header. */
        private DeviceEvent toEvent(DeviceMessage message) {
            // Direction comes from the enum name: UPLOAD_TAG_CONFIG_FILE uploads, while
            // DOWNLOAD_SHOT_FILE, or any name not starting with UPLOAD, downloads.
            boolean upload = message.getMessageType().name().startsWith("UPLOAD");
            // The positions matter: toMessage reads the file type back from index 4 and the header
            // from index 5. The payload's first element must be a String and its second a byte
            // array.
            return new DeviceEvent(device, new String[]{
                    service.rawUUID,
                    GattUuid.MEDALLION_TX_CHARACTERISTIC.rawUUID,
                    GattUuid.MEDALLION_RX_CHARACTERISTIC.rawUUID,
                    (upload ? FileTransferSocket.TransferType.UPLOAD : FileTransferSocket.TransferType.DOWNLOAD).asString,
                    typeOf(message.getMessageType()).asString,
                    (String) message.getPayload().first
            }, (byte[]) message.getPayload().second);
        }

        private DeviceMessage toMessage(DeviceEvent event) {
            String[] uuids = event.getUuids();
            // Assumes an incoming event carries at least six uuids; fewer would throw
            // ArrayIndexOutOfBoundsException inside the subscriber and go to fail.
            return new DeviceMessage(device, typeOf(FileTransferSocket.MessageType.fromString(uuids[4])), new QueuedRequest(uuids[5], event.getData()));
        }

        @Override
        public Observable<DeviceMessage> connect(long timeoutMillis) {
            return messages(timeoutMillis);
        }

        @Override
        public void send(DeviceMessage message) {
            messages(-1);
            // When the link is already ACTIVE the request goes out now. Otherwise it waits for the
            // first ACTIVE state, and a link that never gets there never sends it.
            if (isConnected()) {
                socket.sendMessage(toEvent(message));
            } else {
                disposables.add(states.filter(state -> state == ConnectionState.ACTIVE).firstElement()
                        .subscribe(state -> socket.sendMessage(toEvent(message))));
            }
        }

        @Override
        public Observable<DeviceMessage> receive(long timeoutMillis) {
            return messages(timeoutMillis);
        }

        @Override
        public Observable<ConnectionState> connectionStates() {
            messages(-1);
            return states;
        }

        @Override
        public boolean isConnected() {
            // Reads the mirrored subject, unlike the other links, which read the GattConnection
            // state.
            return states.getValue() == ConnectionState.ACTIVE;
        }

        @Override
        public void close() {
            socket.close();
            end();
        }
    }

    /**
     * The advertisements of the devices that the specs describe. A tag announces a shot as service
     * data of ADVERTISEMENT_TAG_SERVICE; a medallion advertises its service with its id as
     * manufacturer data.
     */
    static final class AdvertisementClient extends Link<AdvertisementMessage> implements MedallionClient {
        private final BleScanner scanner;
        private final DeviceWithCustomService[] specs;

        AdvertisementClient(BleScanner scanner, DeviceWithCustomService[] specs) {
            this.scanner = scanner;
            this.specs = specs;
            opened(this);
            // The scanner's state feeds states the same way, with its errors swallowed.
            disposables.add(((Observable<ConnectionState>) scanner.observeStateChange4()).subscribe(states::onNext, error -> { }));
        }

        @Override
        void start(long timeoutMillis) {
            // Packets that match no spec come back null and are not emitted.
            disposables.add(((Observable<Object>) scanner.connect4(timeoutMillis)).subscribe(packet -> {
                AdvertisementMessage message = toMessage((AdvertisementPacket) packet);
                if (message != null) {
                    incoming.onNext(message);
                }
            }, this::fail, this::end));
        }

        private AdvertisementMessage toMessage(AdvertisementPacket packet) {
            // A missing tag service is treated as no tag data, so only the medallion branches can
            // match.
            byte[] tagData = packet.getServiceData(GattUuid.ADVERTISEMENT_TAG_SERVICE.uuid);
            List<java.util.UUID> services = packet.getServiceUuids();
            // Specs are tried in order and the first match wins, so order in createSession decides
            // which spec's info a packet gets.
            for (DeviceWithCustomService spec : specs) {
                if (spec == null) {
                    continue;
                }
                // A spec with no class accepts anything: tag service data gives TAG_SHOT, else any
                // manufacturer data gives MEDALLION, else the next spec is tried.
                Class kind = spec.getSerializedClass();
                if (kind == null) {
                    // a spec of any device: a tag's shot, or a medallion
                    if (tagData != null) {
                        return new AdvertisementMessage(packet.device, spec.createInfo(packet.device), AdvertisementMessage.MessageType.TAG_SHOT, tagData);
                    }
                    if (packet.getManufacturerData() != null) {
                        return new AdvertisementMessage(packet.device, spec.createInfo(packet.device), AdvertisementMessage.MessageType.MEDALLION, packet.getManufacturerData());
                    }
                    continue;
                }
                boolean tag = kind == ProTag.class || kind == KznTag.class;
                // A tag spec needs tag data and a kind match, judged by whether the address is
                // stored as a KZN tag.
                if (tag && tagData != null && matchesKind(kind, packet.device, KznTag.findByName(packet.device.getAddress()) != null)) {
                    return new AdvertisementMessage(packet.device, spec.createInfo(packet.device), AdvertisementMessage.MessageType.TAG_SHOT, tagData);
                }
                // Any other spec needs its own service uuid in the advertisement. The manufacturer
                // data it forwards may be null.
                if (!tag && services.contains(spec.getCustomService().uuid)
                        && matchesKind(kind, packet.device, KznItem.getByAddress(packet.device.getAddress()) != null)) {
                    byte[] data = packet.getManufacturerData();
                    return new AdvertisementMessage(packet.device, spec.createInfo(packet.device), AdvertisementMessage.MessageType.MEDALLION, data);
                }
            }
            return null;
        }

        /** Pro and KZN share their UUIDs: a device stored as KZN is KZN, any other the other kind. */
        private boolean matchesKind(Class kind, BluetoothDevice device, boolean storedAsKzn) {
            // Example: with specs ProTag and KznTag, an address stored as KZN matches only KznTag
            // and any other address only ProTag. With KznTag alone, every address matches it.
            // Classes other than the four known ones always match.
            if (kind == KznTag.class || kind == KznItem.class) {
                return storedAsKzn || !hasSpec(kind == KznTag.class ? ProTag.class : ProMedallionDevice.class);
            }
            if (kind == ProTag.class || kind == ProMedallionDevice.class) {
                return !storedAsKzn;
            }
            return true;
        }

        /**
         * Null specs are skipped here as in toMessage.
         */
        private boolean hasSpec(Class kind) {
            for (DeviceWithCustomService spec : specs) {
                if (spec != null && spec.getSerializedClass() == kind) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public Observable<AdvertisementMessage> connect(long timeoutMillis) {
            return messages(timeoutMillis);
        }

        @Override
        public Observable<AdvertisementMessage> receive(long timeoutMillis) {
            return messages(timeoutMillis);
        }

        @Override
        public Observable<ConnectionState> observeState() {
            // Unlike the other links, asking for states does not start the scan.
            return states;
        }

        @Override
        public boolean isConnected() {
            // Reports the scanner's own activity rather than the mirrored state.
            return scanner.isActive();
        }

        @Override
        public void resetAsync() {
            // Work runs through ActionRepository.post instead of on the caller. An active scan is
            // closed and then a new one subscribes with -1. The started flag is left as it was.
            ActionRepository.post(() -> {
                if (scanner.isActive()) {
                    scanner.close();
                }
                // This subscription has no completion handler, so a finished scan does not
                // complete the link; errors still go to fail.
                disposables.add(((Observable<Object>) scanner.connect4(-1)).subscribe(packet -> {
                    AdvertisementMessage message = toMessage((AdvertisementPacket) packet);
                    if (message != null) {
                        incoming.onNext(message);
                    }
                }, this::fail));
            });
        }

        @Override
        public void close() {
            // The scanner is closed only while active, then end disposes every subscription,
            // including ones added by resetAsync.
            if (scanner.isActive()) {
                scanner.close();
            }
            end();
        }
    }
}
