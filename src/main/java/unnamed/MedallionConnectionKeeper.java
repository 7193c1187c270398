/*
 * Maintains a Bluetooth link to one registered medallion, chosen from a stack of connection
 * requests. It also listens for tag and medallion advertisements and turns incoming packets into
 * battery, log, tag, GPS and shot updates. Most public entry points post their work to the
 * keeper's HandlerThread, and the request list, sockets and task fields are meant to be used only
 * there; removeAnchor throws on any other thread. A refresh reads the newest request and then
 * either starts advertise listening and a connection check, or schedules a delayed stop. On a good
 * connection the state moves from NOT_CONNECTED through CONNECTING, SYNC_GPS and SYNC_SHOTS to
 * WORKING, while a 30-second busy-status poll reconnects when the medallion goes silent.
 */
package unnamed;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;

import io.reactivex.Observable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.action.base.Action;
import org.melriria.game.action.base.BluetoothActionManager;
import org.melriria.game.bluetooth.throwable.BluetoothInvalidDataException;
import org.melriria.game.bluetooth.throwable.BluetoothNotSupportException;
import org.melriria.game.data.model.UserTag;
import org.melriria.game.ui.demo.DemoMedallionLogsActivity;
import org.melriria.game.util.ThisCannotBeHappenException;

/**
 * connection keeper
 */
public class MedallionConnectionKeeper {
    /**
     * Class name plus identity hash code, so log lines from separate keeper instances can be told
     * apart.
     */
    public final String logTag = AppUtils.getClassName(getClass()) + "[" + hashCode() + "]";
    /**
     * Handler on the keeper's own HandlerThread. removeAnchor and ensureBackgroundThread compare
     * the current thread with this looper's thread, so work on the request list must arrive
     * through it.
     */
    public final Handler handler;
    /**
     * Set by start and cleared only by the delayed stop task. While it is false,
     * listenAdvertisement and handleConnection take their teardown branches.
     */
    public final AtomicBoolean started = new AtomicBoolean();
    /**
     * Subscriptions of the advertisement stream. Clearing the CompositeDisposable disposes them;
     * this happens before a new advertise socket is made and when listening stops.
     */
    public final CompositeDisposable advertiseQueue = new CompositeDisposable();
    /**
     * Subscriptions and the shot-sync checker that belong to the current medallion connection;
     * relaunchConnection clears them all at once.
     */
    public final CompositeDisposable connectionQueue = new CompositeDisposable();
    /**
     * Foreground flag driven by the application_state broadcast. A request that is not permanent
     * is served only while this is true.
     */
    public final AtomicReference<Boolean> appVisible = new AtomicReference<>();
    /**
     * Set when a busy-status reply arrives and when the link turns ACTIVE. ConnectionStatusChecker
     * consumes it every 30 seconds and reconnects if it is still false.
     */
    public boolean busyStatusSeen;
    /**
     * Time of the last shot packet or of the shot-sync start, which waitForShotSync measures
     * against. It is reset to 0 on connect, relaunch and dismiss.
     */
    public long lastSyncMillis = 0;
    /**
     * Requests with the newest first (push adds at the head). After any removeAnchor call the list
     * is never empty, because a keeper-owned request with no device is pushed in.
     */
    public final LinkedList<ConnectionRequest> connections = new LinkedList<>();
    /**
     * Head of connections, recomputed by removeAnchor. Refreshes, connection checks and advertise
     * scheduling all act on it.
     */
    public ConnectionRequest preferredConnection;
    public final AtomicBoolean btEnabled = new AtomicBoolean();
    public BluetoothController bluetoothManager;
    public MedallionClient advertiseSocket;
    public BluetoothServer proMedListenSocket;
    public BluetoothCommandSocket medallionSocket;
    public BroadcastReceiver trackwaySyncedReceiver;
    /**
     * Read from preferences on each connect. When true, every accepted GPS fix is logged as a GPX
     * trkpt line.
     */
    public boolean logGps = false;
    public final AtomicReference<ConnectionState> state = new AtomicReference<>();
    @Nullable
    public Runnable connectionCheckTask = null;
    @Nullable
    public Runnable statusCheckTask;
    @Nullable
    public Runnable advertiseTask = null;
    /**
     * Medallion log text not yet ended by CRLF. It is shared by all medallions and carried over
     * from one packet to the next.
     */
    public String logBuffer = "";
    public BroadcastReceiver btStateReceiver;
    /**
     * Emits each real state change; callers reach it through getStateNotifier.
     */
    public ClubLoadEmitter stateNotifier = ClubLoadEmitter.create();
    /**
     * On a good connection the order is: CONNECTING in connectToMedallion, SYNC_GPS when the
     * listen socket turns ACTIVE, SYNC_SHOTS when shot sync starts, and WORKING after six quiet
     * seconds.
     */
    public enum ConnectionState {
        NOT_CONNECTED,
        CONNECTING,
        SYNC_GPS,
        SYNC_SHOTS,
        WORKING;

        /**
         * Builds a new array on each call, so a caller can change it without affecting others.
         */
        public static ConnectionState[] allStates() {
            return new ConnectionState[] {NOT_CONNECTED, CONNECTING, SYNC_GPS, SYNC_SHOTS, WORKING};
        }
    }
    /**
     * Requests owned by this anchor also hold the BLE connection mode: it is acquired in
     * setConnection, released in removeConnection, and the request is dropped once the medallion
     * is connected or found unusable.
     */
    public static final Object SHARED_ANCHOR = new Object();
    /**
     * Previous shot, kept only to drop repeats. Live2 shots compare it by timestamp; Pro and Kzn
     * shots compare it by tag id and shot id.
     */
    public CoordinateUtil lastShot;
    /**
     * Last fix handed to DeviceStateManager. A new fix is ignored when it lies within 2 m of this
     * one and is at most 5 s newer.
     */
    public Location lastLocation;
    /**
     * A fix that has coordinates but still waits for its time to arrive in the next frame.
     */
    public GpsFix pendingGps;

    /**
     * The holder class creates the keeper on the first call, and the JVM runs that static
     * initializer only once.
     */
    public static MedallionConnectionKeeper getInstance() {
        return InstanceHolder.instance;
    }

    public MedallionConnectionKeeper() {
        // The worker thread starts before anything else, so every later post has a looper to run
        // on.
        HandlerThread handlerThread = new HandlerThread("ProMedallionConnectionKeeper");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        appVisible.set(false);
        state.set(ConnectionState.NOT_CONNECTED);

        boolean dummy = false;
        try {
            // If this throws, bluetoothManager stays null and the keeper runs without Bluetooth.
            bluetoothManager = BluetoothConnectorProvider.create(MelriRiaApplication.getInstance());
        } catch (BluetoothNotSupportException e) {
            Logger4.e(logTag, "Cannot get Bluetooth manager", e);
            dummy = true;
        }

        // The state is already NOT_CONNECTED, so this posted call changes nothing and emits
        // nothing; setState emits only on a real change.
        requestState(ConnectionState.NOT_CONNECTED);
        // Without Bluetooth support btEnabled stays false and nothing here subscribes, so every
        // refresh ends in stop.
        if (dummy) {
            btEnabled.set(false);
        } else {
            // Takes its initial value from the current mode; the subscription below updates it on
            // every mode change.
            btEnabled.set(ConnectionManager.getInstance().isActive());
            ConnectionManager.getInstance().observeState().subscribe(
                    (newState) -> onBluetoothStateChanged(newState));
            // Tracks foreground state. ON_START always marks the app visible and refreshes.
            // ON_RESUME refreshes only if the app was not visible before. ON_STOP marks it hidden
            // and refreshes. All other handled events are ignored.
            BroadcastReceiver applicationStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("org.melriria.game.application_state".equals(intent.getAction())) {
                        Lifecycle.Event newEvent = (Lifecycle.Event) intent.getSerializableExtra("application_state_event");
                        Logger4.d(logTag, "applicationStateReceiver() newEvent = " + newEvent.name());
                        switch (newEvent) {
                            case ON_CREATE: {
                            }
                            break;
                            case ON_START: {
                                appVisible.set(true);
                                requestRefresh();
                            }
                            break;
                            case ON_RESUME: {
                                boolean oldStatus = appVisible.getAndSet(true);
                                if (!oldStatus) {
                                    requestRefresh();
                                }
                            }
                            break;
                            case ON_PAUSE: {
                            }
                            break;
                            case ON_STOP: {
                                appVisible.set(false);
                                requestRefresh();
                            }
                            break;
                            case ON_DESTROY: {
                            }
                            break;
                            default:
                                throw new ThisCannotBeHappenException(new IllegalArgumentException("unknown even type = " + newEvent));
                        }
                    }
                }
            };
            LocalBroadcastManager.getInstance(MelriRiaApplication.getInstance()).registerReceiver(applicationStateReceiver,
                    new IntentFilter("org.melriria.game.application_state"));
        }
    }

    /**
     * Maps the new mode to btEnabled, then refreshes so that checkConnection starts or stops to
     * match.
     */
    private void onBluetoothStateChanged(ConnectionManager.ConnectionMode newState) {
        Logger4.d(logTag, "BTStateKeeper observe newState = " + newState.name());
        btEnabled.set(ConnectionManager.isModeEnabled(newState));
        requestRefresh();
    }

    public final void requestState(ConnectionState state) {
        post(()->setState(state));
    }

    /**
     * getAndSet reads and writes in one atomic step. Listeners hear only real transitions:
     * CONNECTING followed by CONNECTING emits nothing.
     */
    private void setState(ConnectionState newState) {
        ConnectionState oldState = state.getAndSet(newState);
        if (oldState != newState) {
            Logger4.i(logTag, "newState()  old = " + oldState.name() + "  new = " + newState.name());
            stateNotifier.emit(newState);
        }
    }

    /**
     * Logs tag shot advertisements; for a paired medallion's advertisement refreshes the connection
     * and announces the medallion as online.
     */
    private void handleAdvertisement(AdvertisementMessage adv) {
        // A shot advertisement updates the stored tag's firmware and battery, with the current
        // time as its timestamp; a null firmware version keeps the stored one. Whether or not
        // parsing succeeds, only a log line is written.
        if (DeviceTags.isShotAdvertisement(adv)) {
            StringBuilder logData = new StringBuilder();
            try {
                ShotMessage shotAdvertisement = new ShotMessage(adv);
                TagRecord tagRecord = DeviceTags.findTagOfType(shotAdvertisement.getTagType(), shotAdvertisement.getTagId());
                if (tagRecord != null) {
                    tagRecord.updateStatus(
                            shotAdvertisement.getFirmwareVersion() == null
                                    ? tagRecord.getFWRev()
                                    : shotAdvertisement.getFirmwareVersion(),
                            (byte) shotAdvertisement.getBatteryLevel(), new Date());
                }

                if (shotAdvertisement.isShot()) {
                    logData.append("  SHOT detected");
                    logData.append("  ");
                }
                if (shotAdvertisement.isDoubleTap()) {
                    logData.append("  DOUBLE TAP detected");
                    logData.append(" ");
                }
                logData.append("  Tag id: ");
                logData.append(shotAdvertisement.getTagId());
                logData.append("  Shot ID: ");
                logData.append(shotAdvertisement.getShotId());
                logData.append("  battery: ");
                logData.append(shotAdvertisement.getBatteryLevel());
                logData.append("  signature: ");
                logData.append(shotAdvertisement.getSignature());
                logData.append("  FW version: ");
                logData.append(shotAdvertisement.getFirmwareVersion());
            } catch (BluetoothInvalidDataException e) {
                logData.append("Cannot parse shot\n");
                logData.append(e);
            }
            Logger4.d(logTag, "onNewAdvertiseDetected() Tag advertise message = " + logData);
        } else {
            // The parser exists only for the log line. If parsing fails, the error is logged and
            // handling goes on with a null parser.
            AdvertisementParser parser = null;
            try {
                parser = new AdvertisementParser(adv.getData());
            } catch (BluetoothInvalidDataException e) {
                Logger4.e(logTag, "cannot parse medallion advertisement", e);
            }
            MedallionDevice med = ActionRepository.findByAddress(adv.getDevice().getAddress(), MedallionDevice.class);
            Logger4.d(logTag, "onNewAdvertiseDetected() Med advertise MAC = " + adv.getDevice().getAddress()
                    + "  " + parser
                    + "  \nmed = " + med);

            // Only registered medallions count. When no listen socket is connected, a refresh is
            // requested, so hearing the medallion leads to a reconnect attempt.
            if (med != null) {
                if (proMedListenSocket == null || !proMedListenSocket.isConnected()) {
                    requestRefresh();
                }
                notifyBondedOnline(adv.getDevice());
            }
        }
    }


    /**
     * Runs on the handler thread through queueRemoveConnection. It drops the anchor's request,
     * which makes the next request in the stack preferred, then refreshes.
     */
    private void removeConnection(Object _anchor) {
        // A null anchor means the keeper itself, matching setConnection.
        final Object anchor = ((_anchor == null) ? this : _anchor);
        if (removeAnchor(anchor)) {
            Logger4.d(logTag, "removeConnection() anchor = " + AppUtils.getObjectDescription(_anchor));
        }
        preferredConnection = connections.peek();
        // Releases the BLE mode acquired for this anchor in setConnection.
        if (anchor == SHARED_ANCHOR) {
            ConnectionManager.getInstance().release(anchor);
        }

        requestRefresh();
    }

    /**
     * Replaces any earlier request from the same anchor and puts the new one on top, so the newest
     * request wins. Example: anchor A asks for device X, then anchor B asks for Y, so Y is
     * preferred; when B is removed, X becomes preferred again.
     */
    private void setConnection(Object _anchor, BluetoothDevice newDevice, boolean permanentConnection, boolean forceToListenAdvertisement) {
        final Object anchor = ((_anchor == null) ? this : _anchor);
        Logger4.d(logTag, "setConnection()" +
                "   new device = " + newDevice +
                " permanentConnection = " + permanentConnection +
                " forceToListenAdvertisement = " + forceToListenAdvertisement +
                " anchor = " + AppUtils.getObjectDescription(anchor) +
                " isEnabled = " + btEnabled.get());
        removeAnchor(anchor);
        preferredConnection = new ConnectionRequest(anchor, newDevice, permanentConnection, forceToListenAdvertisement);
        connections.push(preferredConnection);
        // A request with no device asks a connected advertise socket to reset.
        if (newDevice == null && advertiseSocket != null && advertiseSocket.isConnected()) {
            advertiseSocket.resetAsync();
        }
        if (anchor == SHARED_ANCHOR) {
            ConnectionManager.getInstance().acquire(ConnectionManager.ConnectionMode.BLE, anchor);
        }

        requestRefresh();
    }

    /**
     * Decides between start and stop based on the newest request. removeAnchor(null) first purges
     * requests whose anchor was garbage-collected and guarantees a preferredConnection. Example:
     * Bluetooth on, app in background, request not permanent gives stop; the same case with a
     * permanent request gives start.
     */
    private void checkConnection() {
        removeAnchor(null);

        Logger4.d(logTag,
                "checkConnection() " +
                        "is started = " + started.get() +
                        " isEnabled = " + btEnabled.get() +
                        " appVisible = " + appVisible.get() +
                        "  " + preferredConnection);

        if (!btEnabled.get() || (!appVisible.get() && !preferredConnection.permanent)) {
            stop();
        } else {
            start();
        }
    }

    /**
     * Replacing statusCheckTask disarms any checker already pending; the new checker runs 30000 ms
     * later.
     */
    private void startStatusCheck() {
        statusCheckTask = new ConnectionStatusChecker(this);
        postDelayed(statusCheckTask, 30000);
    }

    /**
     * Any busy-status reply marks the link as alive for ConnectionStatusChecker. If the reply
     * comes from the round's medallion while the round index is -1, the round info is set again
     * with its current values.
     */
    private void onMedallionMessage(MedallionDevice[] med, BluetoothMessage bluetoothMessage) {
        if (bluetoothMessage.getCommandType() == BluetoothMessage.WriteCommandType.READ_MEDALLION_REMY_BUSY_STATUS) {
            busyStatusSeen = true;
            DeviceStateManager dsm = DeviceStateManager.getInstance();
            if (med[0].getId() == dsm.getMedallionId() && dsm.getRoundIndex() == -1) {
                dsm.setRoundInfo(dsm.getRoundName(), dsm.getRoundId(), dsm.getMedallionId(), dsm.getRoundIndex(), dsm.getRoundStartTime());
            }
        }
    }

    /**
     * Only ACTIVE is acted on; every other connection state is just logged.
     */
    private void onConnectionState(MedallionDevice[] med, unnamed.ConnectionState connectionState) {
        Logger4.d(logTag, "connectToMedallion() Med connection state = " + connectionState + "  MAC = " + med[0].getDevice().getAddress()
                + "  proMedListenSocket = " + (proMedListenSocket != null));
        if (connectionState == unnamed.ConnectionState.ACTIVE) {
            // medallionSocket is the command socket opened together with the listen socket in
            // connectToMedallion. Errors on its stream are only logged and do not relaunch the
            // connection.
            connectionQueue.add(medallionSocket.receive(15000).subscribe(
                    (message) -> onMedallionMessage(med, message),
                    (error) -> onRwSocketError(error),
                    () -> onRwSocketComplete()));
            // Marks the link alive before the first check, so 30 s later the checker sends a
            // busy-status request instead of reconnecting.
            busyStatusSeen = true;
            requestStatusCheck();
            requestState(ConnectionState.SYNC_GPS);
            proMedListenSocket.send(new BluetoothDataPacket(BluetoothDataPacket.MessageType.MEDALLION_LOGS, new byte[]{1}));
            proMedListenSocket.send(new BluetoothDataPacket(BluetoothDataPacket.MessageType.BATTERY_LEVEL, new byte[]{1}));
            //request to log Measurement  faults of medallon
            new MedallionFaultsAction(med[0].getDevice()).submit();

            //Trackway Sync
            if (DeviceStateManager.getInstance().getRoundId() != -1 && DeviceStateManager.getInstance().getSyncStartTime() + 180000 < System.currentTimeMillis()) {
                // Reached when a round is active and the sync start time is more than 180000 ms (3
                // minutes) old. Example: a start 4 minutes ago downloads the trackway, while one 2
                // minutes ago goes straight to shot sync. After a download, shot sync begins when
                // TrackwaySyncedReceiver gets its broadcast.
                Logger4.d(logTag, "connectToMedallion() need to sync medallion and Round GPS trackway "
                        + " startTime = " + new Date(DeviceStateManager.getInstance().getSyncStartTime())
                        + "  endTime = " + new Date());
                new TrackwayDownloadAction2(med[0].getDevice(), DeviceStateManager.getInstance().getSyncStartTime(), null)
                        .submit();
            } else {
                //SHOT sync
                scheduleShotSync();
            }

            // Fills the shared device info from the medallion when that info exists. The model
            // field gets the battery level and the device name gets the medallion id.
            BluetoothDeviceUtil.DeviceInfo infoData = BluetoothDeviceUtil.getDeviceInfo();
            if (null != infoData) {
                infoData.firmwareBuild = "0";
                infoData.model = Byte.toString(med[0].getBatteryLevel());
                infoData.hardwareRevision = Integer.toString(med[0].getHwRevNumber());
                infoData.deviceName = Long.toString(med[0].getId());
                infoData.firmwareVersion = med[0].getFirmwareVersion();
            }
            notifyConnected(med[0].getDevice());

            // A SHARED_ANCHOR request is one-shot: once connected it is dropped, which also
            // releases its BLE mode in removeConnection.
            if (preferredConnection.ownerRef.get() == SHARED_ANCHOR) {
                queueRemoveConnection(SHARED_ANCHOR);
            }
        }
    }

    private void onRwSocketError(Throwable e) {
        Logger4.e(logTag, "connectToMedallion() RW SOCKET Receive error while communicate with medallion", e);
    }

    private void onRwSocketComplete() {
        Logger4.d(logTag, "connectToMedallion() RW SOCKET FINISH");
    }

    /**
     * Called when the listen stream ends or fails. Clearing connectionQueue disposes this
     * connection's subscriptions and any shot-sync checker. The refresh then reaches
     * handleConnection, which dismisses and reconnects when the listen socket is not connected.
     */
    private void relaunchConnection() {
        lastSyncMillis = 0;
        connectionQueue.clear();
        Logger4.d(logTag, "connectToMedallion() relaunch");
        requestRefresh();
    }

    /**
     * Dispatches by packet type; types not listed here are ignored.
     */
    private void handleMedallionMessage(BluetoothDataPacket message, MedallionDevice[] med) {
        if (message.getType() == BluetoothDataPacket.MessageType.BATTERY_LEVEL) {
            // Reloads the medallion by id and stores it in the shared holder, so later callbacks
            // of this connection use the fresh copy.
            med[0] = (MedallionDevice) ActionRepository.findById(med[0].getId(), med[0].getClass());
            BatteryParser parser = new BatteryParser(message.getData());
            byte newLevel = parser.getBatteryLevel();
            if (med[0].getBatteryLevel() != newLevel) {
                med[0].setBatteryLevel(newLevel);
                notifyStateUpdated(med[0].getDevice());
            }
            // The battery packet's data is also fed to the log buffer.
            appendMedallionLogs(message.getData(), med[0]);
        } else if (message.getType() == BluetoothDataPacket.MessageType.MEDALLION_LOGS) {
            appendMedallionLogs(message.getData(), med[0]);
        } else if (message.getType() == BluetoothDataPacket.MessageType.MEDALLION_SHOT) {
            // Each shot is confirmed back over the command socket with the same payload.
            if (medallionSocket != null && message.getData() != null) {
                medallionSocket.send(new BluetoothMessage(BluetoothMessage.WriteCommandType.WRITE_MEDALLION_REMY_SHOT_CONFIRMATION, message.getData()));
            }
            // Updating this keeps waitForShotSync waiting for as long as shots keep arriving.
            lastSyncMillis = System.currentTimeMillis();
            if (TagUtils.isProDeviceTag(med[0]) || TagUtils.isKznDeviceTag(med[0])) {
                handleProShot(message.getData(), med[0]);
            } else {
                // Any medallion that is neither Pro nor Kzn is cast to DeviceLookup and handled as
                // a Live2 shot.
                handleLive2Shot(message.getData(), (DeviceLookup) med[0]);
            }
        } else if (message.getType() == BluetoothDataPacket.MessageType.TAG_STATS) {
            handleTagInfo(message.getData(), med[0]);
        } else if (message.getType() == BluetoothDataPacket.MessageType.GPS_LOCATION_AND_SPEED) {
            handleGpsFix(new GpsFix(message.getData()));
        }
    }

    /**
     * After logging, runs the relaunch, exactly as a normal end of the listen stream does.
     */
    private void onListenError(Runnable connectionLauncher, Throwable e) {
        Logger4.e(logTag, "LISTEN SOCKET Receive error while communicate with medallion", e);
        connectionLauncher.run();
    }

    /**
     * Runs on the handler thread. When the keeper is stopped or Bluetooth is off, it tears the
     * advertise socket down. Otherwise it makes a new session only if none is connected and
     * subscribes only to a newly made one, so repeated calls while already listening do nothing.
     */
    private void listenAdvertisement() {

        if (ActionRepository.isVerbose()) {
            Logger4.d(logTag,
                    "handleAdvertiseListening()" +
                            " BT is enabled = " + bluetoothManager.isEnabled() +
                            "  " + preferredConnection +
                            "   listenAdvertisement = " + advertiseSocket);
        }
        boolean createNewSocket = false;
        if (!started.get() || !bluetoothManager.isEnabled()) {
            advertiseQueue.clear();
            if (advertiseSocket != null) {
                Logger4.d(logTag, "handleAdvertiseListening() stop advertise listen");
                advertiseSocket.close();
                advertiseSocket = null;
            }
        } else {
            if (advertiseSocket == null || !advertiseSocket.isConnected()) {
                try {
                    advertiseQueue.clear();
                    Logger4.d(logTag, "handleAdvertiseListening() need to reconnect socket = " + advertiseSocket);
                    if (advertiseSocket != null) {
                        advertiseSocket.close();
                    }
                    advertiseSocket = bluetoothManager.createSession(ProTag.create(null), ProMedallionDevice.createDeviceKey((BluetoothDevice) null), KznTag.create((BluetoothDevice) null), KznItem.createSpec((BluetoothDevice) null), DeviceLookup.createDevice(null));
                    createNewSocket = true;
                } catch (BluetoothNotSupportException e) {
                    // The failure is rethrown unchecked, which aborts this posted job.
                    throw new RuntimeException("Cannot get tag Advertise socket", e);
                }
            } else {
                if (ActionRepository.isVerbose()) {
                    Logger4.d(logTag, "handleAdvertiseListening() already listen advertisement");
                }
            }
        }
        // The scheduled job has now run, so the marker is cleared whichever branch was taken.
        advertiseTask = null;
        Logger4.d(logTag, "handleAdvertiseListening() - needToConnect: " + createNewSocket);
        if (createNewSocket) {
            Logger4.d(logTag, "handleAdvertiseListening() - listening to advertisements");
            // Each advertisement goes back to the handler thread through queueAdvertisement. Error
            // or completion drops the socket and schedules listening again, which builds a new
            // one.
            advertiseQueue.add(advertiseSocket.connect(-1)
                    .subscribe(adv -> queueAdvertisement(adv),
                            e -> onAdvertiseError(e),
                            () -> onAdvertiseComplete()
                    )
            );
        }
    }

    /**
     * Callable from the socket's callback thread; the handling itself runs as a posted job.
     */
    public final void queueAdvertisement(AdvertisementMessage msg) {
        post(()->handleAdvertisement(msg));
    }

    private void onAdvertiseError(Throwable e) {
        Logger4.e(logTag, "Receive error while listen tag advertisement", e);
        advertiseSocket = null;
        scheduleAdvertiseListening();
    }

    private void onAdvertiseComplete() {
        Logger4.d(logTag, "Receive stream complete while listen advertisement");
        advertiseSocket = null;
        scheduleAdvertiseListening();
    }

    /**
     * Brings the sockets in line with the preferred request. If the keeper is stopped, Bluetooth
     * is off, or there is no device, it dismisses and sets NOT_CONNECTED. An unregistered device
     * is dismissed and its requests dropped, and a registered but unbonded one is forgotten. A
     * bonded device is reconnected unless the listen socket is already connected to that same
     * device.
     */
    private void handleConnection() {
        if (ActionRepository.isVerbose()) {
            Logger4.d(logTag,
                    "handleConnection()" +
                            " BT is enabled = " + bluetoothManager.isEnabled() +
                            "  preferredDevice = " + preferredConnection.device +
                            "   proMedListenSocket = " + proMedListenSocket);
        }
        if (!started.get() || !bluetoothManager.isEnabled()) {
            if (proMedListenSocket != null) {
                Logger4.d(logTag, "handleConnection() preferredDevice not set dismiss connection");
            }
            dismissMedallionConnection();
            connectionCheckTask = null;
            requestState(ConnectionState.NOT_CONNECTED);
            return;
        }

        if (preferredConnection.device == null) {
            if (proMedListenSocket != null) {
                Logger4.d(logTag, "handleConnection() preferredDevice not set dismiss connection");
            }
            dismissMedallionConnection();
            connectionCheckTask = null;
            requestState(ConnectionState.NOT_CONNECTED);
        } else {
            MedallionDevice med = ActionRepository.findByAddress(preferredConnection.device.getAddress(), MedallionDevice.class);
            if (med == null) {
                Logger4.i(logTag, "handleConnection() try to connect to not paired medallion");
                dismissMedallionConnection();
                // A one-shot shared request for an unusable device is also removed, through a
                // posted removal that releases its BLE mode.
                if (preferredConnection.ownerRef.get() == SHARED_ANCHOR) {
                    queueRemoveConnection(SHARED_ANCHOR);
                }
                removeDeviceConnections(preferredConnection.device);
                connectionCheckTask = null;
                requestState(ConnectionState.NOT_CONNECTED);
            } else if (bluetoothManager.isBonded(med.getDevice())) {
                // connectToMedallion throws while any socket remains, so every reconnect is
                // preceded by a dismiss.
                if (proMedListenSocket == null || !proMedListenSocket.isConnected()) {
                    dismissMedallionConnection();
                    connectionCheckTask = null;
                    connectToMedallion(med);
                } else {
                    // The listen socket's key is compared with the medallion's BluetoothDevice; a
                    // different device means the preferred medallion has changed.
                    if (!proMedListenSocket.getKey().equals(med.getDevice())) {
                        dismissMedallionConnection();
                        connectionCheckTask = null;
                        connectToMedallion(med);
                    } else {
                        Logger4.d(logTag, "handleConnection() device already connected");
                        if (preferredConnection.ownerRef.get() == SHARED_ANCHOR) {
                            queueRemoveConnection(SHARED_ANCHOR);
                        }
                        connectionCheckTask = null;
                    }
                }
            } else {
                Logger4.i(logTag, "handleConnection() INCONSISTENT STATE medallion not bonded and will be cleared");
                if (preferredConnection.ownerRef.get() == SHARED_ANCHOR) {
                    queueRemoveConnection(SHARED_ANCHOR);
                }
                forgetMedallion(med);
                connectionCheckTask = null;
                requestState(ConnectionState.NOT_CONNECTED);
                // Refreshes so the check runs again with the requests that remain after
                // forgetMedallion.
                requestRefresh();
            }
        }
    }

    /**
     * Pro and Kzn medallions have their tag pairings deleted on the server (TagRepository.deleteTags) and announce the clear only when that
     * completes; other medallions are cleared locally without an announcement. Requests for the
     * device are removed at once in every case.
     */
    public final void forgetMedallion(MedallionDevice med) {
        if (TagUtils.isProDeviceTag(med)) {
            med.prepareForClear();
            TagRepository.deleteTags(UserSession.getUserId(), UserTag.TagType.PRO, logTag)
                    .doOnComplete(() -> {
                        onProMedallionCleared(med);
                    }).subscribe(AppSchedulers.background(), AppSchedulers.background());
        } else if (TagUtils.isKznDeviceTag(med)) {
            med.prepareForClear();
            TagRepository.deleteTags(UserSession.getUserId(), UserTag.TagType.KZN, logTag)
                    .doOnComplete(() -> {
                        onKznMedallionCleared(med);
                    }).subscribe(AppSchedulers.background(), AppSchedulers.background());
        } else {
            med.clearState();
        }
        // Runs for every kind of medallion; through removeAnchor it throws off the handler thread,
        // so forgetMedallion must be called there.
        removeDeviceConnections(med.getDevice());
    }

    private void onKznMedallionCleared(MedallionDevice med) {
        notifyPairedCleared(med.getDevice());
    }

    private void onProMedallionCleared(MedallionDevice med) {
        notifyPairedCleared(med.getDevice());
    }

    /**
     * A null device does nothing. Otherwise every request for the device is removed, then
     * removeAnchor(null) refills an empty list with the default request and recomputes
     * preferredConnection.
     */
    public final void removeDeviceConnections(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        Iterator<ConnectionRequest> it = connections.iterator();
        while (it.hasNext()) {
            ConnectionRequest ri = it.next();
            if (ri.device != null && ri.device.equals(device)) {
                it.remove();
            }
        }
        removeAnchor(null);
    }

    /**
     * Each notify method sends a local broadcast that carries the device under
     * INTENT_BLUETOOTH_DEVICE.
     */
    public final void notifyBondedOnline(BluetoothDevice device) {
        Intent intent = new Intent(ACTION_BONDED_MEDALLION_ONLINE);
        intent.putExtra(INTENT_BLUETOOTH_DEVICE, device);
        LocalBroadcastManager.getInstance(MelriRiaApplication.getInstance()).sendBroadcast(intent);
    }

    public final void notifyPairedCleared(BluetoothDevice device) {
        Intent intent = new Intent(ACTION_PAIRED_MEDALLION_CLEARED);
        intent.putExtra(INTENT_BLUETOOTH_DEVICE, device);
        LocalBroadcastManager.getInstance(MelriRiaApplication.getInstance()).sendBroadcast(intent);
    }

    public final void notifyConnected(BluetoothDevice device) {
        Intent intent = new Intent(ACTION_MEDALLION_CONNECTED);
        intent.putExtra(INTENT_BLUETOOTH_DEVICE, device);
        LocalBroadcastManager.getInstance(MelriRiaApplication.getInstance()).sendBroadcast(intent);
    }

    public final void notifyStateUpdated(BluetoothDevice device) {
        Intent intent = new Intent(ACTION_MEDALLION_STATE_UPDATED);
        intent.putExtra(INTENT_BLUETOOTH_DEVICE, device);
        LocalBroadcastManager.getInstance(MelriRiaApplication.getInstance()).sendBroadcast(intent);
    }

    /**
     * Removes requests owned by anchor and those whose owner was garbage-collected; with a null
     * argument, only the latter. Returns whether anything was removed. Example: with the list [A
     * for X, collected owner for Y], removeAnchor(A) empties it, so the default request (keeper,
     * no device) is pushed and becomes preferred.
     */
    public final boolean removeAnchor(Object anchor) {
        if (Thread.currentThread() != handler.getLooper().getThread()) {
            throw new RuntimeException("visitor list can be used only on custom thread");
        }
        Iterator<ConnectionRequest> it = connections.iterator();
        boolean removed = false;
        while (it.hasNext()) {
            ConnectionRequest ri = it.next();
            Object _anchor = ri.ownerRef.get();
            if (_anchor == null || _anchor == anchor) {
                it.remove();
                removed = true;
            }
        }
        if (connections.size() == 0) {
            connections.push(new ConnectionRequest(this, null, false, false));
        }
        preferredConnection = connections.peek();
        return removed;
    }

    /**
     * Broadcasts only in WORKING, so GPS and shot updates during connect and sync send nothing.
     */
    public final void notifyNewRound() {
        if (getState() != ConnectionState.WORKING) {
            return;
        }
        LocalBroadcastManager.getInstance(MelriRiaApplication.getInstance()).sendBroadcast(new Intent(ACTION_ROUND_NEW_EVENT));
    }

    /**
     * Precondition: both sockets are null, which dismissMedallionConnection ensures. The
     * one-element array lets every callback of this connection see a device replaced by
     * handleMedallionMessage.
     */
    public final void connectToMedallion(final MedallionDevice med) {
        Logger4.d(logTag, "connectToMedallion() medallion = " + med);
        MedallionDevice[] medallionHolder = new MedallionDevice[] {med};
        //check and assert connection sockets
        if (proMedListenSocket != null || medallionSocket != null) {
            throw new ThisCannotBeHappenException(new IllegalStateException("BT connection was not dismissed before new one"));
        }
        try {
            // The listen socket opens first. If either call throws, dismissMedallionConnection
            // closes whatever was already opened and restores the null precondition.
            proMedListenSocket = bluetoothManager.listen(med.getKey());
            medallionSocket = bluetoothManager.connect(medallionHolder[0].getKey());
        } catch (BluetoothNotSupportException e) {
            Logger4.e(logTag, "connectToMedallion() Cannot get medallion communication socket", e);
            dismissMedallionConnection();
            return;
        }
        // The resource value is only the default; a stored preference overrides it.
        logGps = MelriRiaApplication.getPreferences().getBoolean(
                "pref_log_mobile_and_medallion_gps",
                MelriRiaApplication.getInstance().getResources().getBoolean(R.bool.pref_log_mobile_and_medallion_gps));

        // The state change is requested through a post rather than set at once.
        requestState(ConnectionState.CONNECTING);
        lastSyncMillis = 0;
        // State changes of the listen socket drive onConnectionState; errors on this stream are
        // only logged.
        connectionQueue.add(proMedListenSocket.observeState().subscribe(
                (connectionState) -> onConnectionState(medallionHolder, connectionState),
                (error) -> onCommunicationError(error)));
        // Both the error and the completion of the listen stream end in relaunchConnection.
        Runnable connectionLauncher = () -> relaunchConnection();
        connectionQueue.add(proMedListenSocket.receive(15000).subscribe(
                (dataPacket) -> onMedallionPacket(medallionHolder, (BluetoothDataPacket) dataPacket),
                (error) -> onListenError(connectionLauncher, error),
                connectionLauncher::run));
    }

    private void onCommunicationError(Throwable e) {
        Logger4.e(logTag, "Receive error while communicate with medallion", e);
    }

    /**
     * Packets are passed to the handler thread before handling, so holder updates and shot
     * handling stay on that thread.
     */
    private void onMedallionPacket(MedallionDevice[] med, BluetoothDataPacket message) {
        Runnable packetProcessor = () -> handleMedallionMessage(message, med);
        post(packetProcessor);
    }

    public final void dismissMedallionConnection() {
        if (proMedListenSocket != null) {
            Logger4.d(logTag,
                    "dismissMedallionConnection()" +
                            " BT is enabled = " + bluetoothManager.isEnabled() +
                            "  preferredDevice = " + preferredConnection.device +
                            "   proMedListenSocket = " + (proMedListenSocket != null && proMedListenSocket.isConnected()));
            proMedListenSocket.close();
        }
        // Both sockets end up null whether or not they were open, which is the precondition of
        // connectToMedallion.
        proMedListenSocket = null;
        lastSyncMillis = 0;
        if (medallionSocket != null) {
            medallionSocket.close();
        }
        medallionSocket = null;
    }

    /**
     * Throws unless called on the keeper's HandlerThread; start, handleGpsFix and both shot
     * handlers call it first.
     */
    public final void ensureBackgroundThread() {
        if (Thread.currentThread() != handler.getLooper().getThread()) {
            throw new ThisCannotBeHappenException("Operation can be executed only on specific background thread");
        }
    }

    /**
     * Pending delayed stop. start clears it, which cancels the stop, because the task checks that
     * it is still current before acting.
     */
    @Nullable
    public Runnable stopTask;
    /**
     * Each call cancels a pending stop and reschedules advertise listening and a connection check.
     * The receivers are registered only when started changes from false to true, and only if they
     * are not already registered.
     */
    public final void start() {
        ensureBackgroundThread();
        boolean started = this.started.getAndSet(true);
        Logger4.d(logTag, "start() oldStatus = " + started +
                "  BT enabled = " + bluetoothManager.isEnabled());
        stopTask = null;
        if (!started) {
            if (btStateReceiver == null) {
                btStateReceiver = new BluetoothStateReceiver();
                MelriRiaApplication.getInstance().registerReceiver(btStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            }
            if (trackwaySyncedReceiver == null) {
                trackwaySyncedReceiver = new TrackwaySyncedReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("medallion_gps_trackway_synced");
                LocalBroadcastManager.getInstance(MelriRiaApplication.getInstance()).registerReceiver(trackwaySyncedReceiver, filter);
            }
        }
        scheduleAdvertiseListening();
        scheduleConnectionCheck();
    }

    /**
     * Defers the stop by 30000 ms. Example: stop at t=0 and start at t=10 s; start nulls stopTask,
     * so at t=30 s the task sees it is not current and returns. Nothing is posted when the state
     * is already NOT_CONNECTED or a stop is already pending.
     */
    public final void stop() {
        Logger4.d(logTag, "stop()" +
                "  BT enabled = " + bluetoothManager.isEnabled());
        if (state.get() != ConnectionState.NOT_CONNECTED && stopTask == null) {
            stopTask = new Runnable() {
                @Override
                public void run() {
                    if (stopTask != this) {
                        return ;
                    }
                    // started is cleared before the jobs below are scheduled, so those jobs take
                    // their teardown branches.
                    boolean started = MedallionConnectionKeeper.this.started.getAndSet(false);
                    Logger4.d(logTag, "stop() oldStatus = " + started + "  BT enabled = " + bluetoothManager.isEnabled());
                    statusCheckTask = null;
                    if (started) {
                        if (btStateReceiver != null) {
                            MelriRiaApplication.getInstance().unregisterReceiver(btStateReceiver);
                            btStateReceiver = null;
                        }
                        if (trackwaySyncedReceiver != null) {
                            LocalBroadcastManager.getInstance(MelriRiaApplication.getInstance()).unregisterReceiver(trackwaySyncedReceiver);
                            trackwaySyncedReceiver = null;
                        }
                    }
                    scheduleAdvertiseListening();
                    scheduleConnectionCheck();
                }
            };
            postDelayed(stopTask, 30000);
        }
    }

    /**
     * Instead of listening, closes and drops the advertise socket when Bluetooth is unavailable or
     * off, or when no medallion is registered and the preferred request does not force listening.
     */
    public final void scheduleAdvertiseListening() {
        Logger4.d(logTag, "handleAdvertiseListening()");
        if (!BluetoothController.getInstance().isAvailable() || !BluetoothController.getInstance().isEnabled()
                || ( (ActionRepository.listAll(MedallionDevice.class).size() == 0 && !preferredConnection.forceListen) )) {
            if (advertiseSocket != null) {
                advertiseSocket.close();
            }
            advertiseSocket = null;
            advertiseQueue.clear();
            Logger4.w(logTag, "handleAdvertiseListening() - issue with BT");
            return;
        }
        advertiseTask = () -> listenAdvertisement();
        post(advertiseTask);
    }

    /**
     * Keeps at most one connection check pending at a time.
     */
    public final void scheduleConnectionCheck() {
        if (connectionCheckTask == null && BluetoothController.getInstance().isAvailable()) {
                connectionCheckTask = () -> handleConnection();
                post(connectionCheckTask);
        }
    }


    /**
     * Builds a fix from one or two frames, and only while a round is active. Example: frame 1 has
     * lat/lon but no time, so it is held in pendingGps. Frame 2 has a time, which completes it.
     * Frame 2 without a time drops both frames. A frame without coordinates and nothing pending is
     * dropped.
     */
    public final void handleGpsFix(GpsFix newGps) {
        ensureBackgroundThread();
        if (DeviceStateManager.getInstance().getRoundId() == -1) {
            return;
        }
        if (pendingGps != null) {
            if (pendingGps.time == null && newGps.time != null) {
                pendingGps.time = newGps.time;
            } else {
                pendingGps = null;
                Logger4.w(logTag, "some problems in \"location and speed\" logic, skip this frame");
                return ;
            }
        } else if (newGps.latitude == null || newGps.longitude == null) {
            Logger4.w(logTag, "some problems in \"location and speed\" logic, skip this frame");
            return ;
        } else {
            pendingGps = newGps;
            if (newGps.time == null) {
                return ;
            }
        }

        if (logGps) {
            Logger4.d(logTag, "GPSTrackMedallion\n<trkpt lat=\"" + pendingGps.latitude + "\" lon=\"" +
                    pendingGps.longitude + "\"><time>" +
                    AppUtils.isoDateFormat.format(pendingGps.time) + "+00:00</time></trkpt>");
        }

        Location newLocation = new Location("DEVICE");
        newLocation.setLatitude(pendingGps.latitude);
        newLocation.setLongitude(pendingGps.longitude);
        newLocation.setTime(pendingGps.time.getTime());
        // Accepted if it is the first fix, moved more than 2 m (distanceTo returns metres), or is
        // more than 5000 ms newer. Example: the same spot 3 s later is ignored, and 6 s later it
        // is accepted.
        if ( lastLocation == null
                || lastLocation.distanceTo(newLocation) > 2
                || lastLocation.getTime() + 5000 < newLocation.getTime() ) {
            Logger4.d(logTag, "handleGPSState()  new Location = " + newLocation);
            lastLocation = newLocation;
            DeviceStateManager.getInstance().setLocation(lastLocation);
            notifyNewRound();
        }
        // Cleared after use, so the next frame starts a new fix.
        pendingGps = null;
    }

    public final void handleLive2Shot(byte[] data, DeviceLookup med) {
        ensureBackgroundThread();
        Logger4.d(logTag, "handleLive2NewShot()");
        try {
            CoordinateUtil shot = new CoordinateUtil(data, med.getId(), med.getKey());
            Logger4.d(logTag, "handleLive2NewShot()   shot = " + shot);
            // Live2 repeats are detected by an identical timestamp alone.
            if (lastShot != null && lastShot.getTimestamp().equals(shot.getTimestamp())) {
                Logger4.d(logTag, "handleProNewShot() receive duplication shot, skip it");
                return ;
            }
            // Stored before the time check, so a repeat of an invalid shot is skipped quietly
            // without a second warning.
            lastShot = shot;
            if (shot.getTimestamp().getTime() < 946684801000L) { //that is 01.01.2000 00:00:01
                Logger4.w(logTag, "handleLive2NewShot()   shot has invalid Timestamp " + shot);
                Toaster.showWarningText("Receive shot with invalid time. date = " + shot.getTimestamp(), Toast.LENGTH_LONG);
                return ;
            }
            DeviceStateManager.getInstance().addShot(shot, DeviceStateManager.ShotState.NOT_HANDLED);
            notifyNewRound();
        } catch (BluetoothInvalidDataException e) {
            Logger4.e(logTag, "Cannot parse new Shot data med = " + med, e);
        }
    }

    /**
     * Appends the bytes as text and logs each complete CRLF-ended line. Example: a buffer
     * "ab\r\ncd" logs "ab" and keeps "cd" until a later packet ends it.
     */
    public final void appendMedallionLogs(byte[] data, MedallionDevice med) {
        logBuffer += new String(data);
        int nl;
        while ( (nl = logBuffer.indexOf("\r\n")) != -1 ) {
            String newLine = logBuffer.substring(0, nl);
            Logger4.d("MED_LOG[" + med.getDevice().getAddress() + "][" + med.getId() + "]", newLine.trim());
            logBuffer = logBuffer.substring(nl + 2);
            if (AppUtils.isDetailedLogs()) {
                DemoMedallionLogsActivity.logLines.addLast(newLine);
                // The demo list holds at most 1000 lines; the oldest line is dropped first.
                if (DemoMedallionLogsActivity.logLines.size() > 1000) {
                    DemoMedallionLogsActivity.logLines.pollFirst();
                }
            }
        }
        // Sent on every call in detailed-log mode, even when no complete line was produced.
        if (AppUtils.isDetailedLogs()) {
            LocalBroadcastManager.getInstance(MelriRiaApplication.getInstance()).sendBroadcast(new Intent("new_medallion_logs_available"));
        }
    }

    public final void handleTagInfo(byte[] advData, MedallionDevice med) {
        StatusPacket tagStateData;
        try {
            tagStateData = new StatusPacket(advData);
        } catch (BluetoothInvalidDataException e) {
            Logger4.e(logTag, "handleNewTagInfo() Cannot parse tag state", e);
            return ;
        }
        Logger4.d(logTag, "handleNewTagInfo() adv = " + tagStateData);

        TagRecord tagInfo = DeviceTags.findTagForItem(med, tagStateData.id);
        if (tagInfo != null) {
            // Only a newer status is stored; an empty firmware string keeps the stored firmware
            // version.
            if (tagStateData.timestamp.after(tagInfo.getTimestampDate())) {
                tagInfo.updateStatus(
                        tagStateData.firmwareVersion.isEmpty()
                                ? tagInfo.getFWRev()
                                : tagStateData.firmwareVersion,
                        tagStateData.batteryLevel, tagStateData.timestamp);
            }
            Logger4.d(logTag, "handleNewTagInfo()  TAGS INFO: " + tagInfo);
        } else {
            Logger4.i(logTag, "Cannot find Tag in Saved tags adv = " + tagStateData);
        }
    }

    public final void handleProShot(byte[] data, MedallionDevice med) {
        ensureBackgroundThread();
        Logger4.d(logTag, "handleProNewShot()");
        try {
            CoordinateUtil shot = new CoordinateUtil(data, med.getId(), med.getKey());
            Logger4.d(logTag, "handleProNewShot()   lastShot = " + (lastShot != null ? lastShot.toString() : "NULL"));
            Logger4.d(logTag, "handleProNewShot()   newShot = " + shot);
            // Pro repeats are matched by tag id and shot id, whatever their timestamps.
            if (lastShot != null && lastShot.getTagId() == shot.getTagId() && lastShot.getShotId() == shot.getShotId()) {
                Logger4.d(logTag, "handleProNewShot() receive duplication shot, skip it");
                return ;
            }
            lastShot = shot;
            // Shots from tags outside the user's bag stop here, so they are never saved or added.
            if (DeviceTags.findTagForItem(med, shot.getTagId()) == null) {
                Logger4.d(logTag, "handleProNewShot()   Receive shot from tag that not belong to current user bag, skip it. shot =  " + shot);
                Toaster.showInfoMessage(() -> shotOutsideBagMessage(shot), Toast.LENGTH_LONG);
                return ;
            }
            // Shots are saved through SaveShotAction only while a round is active; addShot below
            // runs either way.
            boolean byReading = (DeviceStateManager.getInstance().getRoundId() != -1);
            if (byReading) {
                recordShots(Collections.singletonList(shot), med, DeviceStateManager.getInstance().getRoundId(), logTag);
            }
            DeviceStateManager.getInstance().addShot(shot, DeviceStateManager.ShotState.NOT_HANDLED);
            // This only warns: the shot was already saved and added above.
            if (DeviceStateManager.getInstance().getRoundId() != -1
                    && (DeviceStateManager.getInstance().getMedallionId() != shot.getMedallionId()
                    || DeviceStateManager.getInstance().getRoundStartTime() > shot.getTimestamp().getTime()) ) {
                Logger4.w(logTag, "handleProNewShot()   Receive shot that not belong to current round, skip it. "
                        + "    med id for round = " + DeviceStateManager.getInstance().getMedallionId()
                        + "   current med ID = " + shot.getMedallionId()
                        + "   round start time = " + new Date(DeviceStateManager.getInstance().getRoundStartTime())
                        + "   shot timestamp = " + shot.getTimestamp()
                        + "\nshot info = " + shot);
                Toaster.showWarningText("Receive shot that not belong to current round, skip it" + shot.getTimestamp(), Toast.LENGTH_LONG);
            }
            // An invalid location during an active round starts a location check for this
            // medallion.
            if (!shot.isValidLocation() && byReading) { //is shot belong to active round
                Logger4.d(logTag, "handleProNewShot - is not valid location calling ValidateLocationForShotsAction");
                new ValidateShotsAction(med).submit();
            }
            notifyNewRound();
        } catch (BluetoothInvalidDataException e) {
            Logger4.e(logTag, "Cannot parse new Shot data med = " + med, e);
        }
    }

    /**
     * Submits one SaveShotAction per shot. A round id of -1 is saved as 0, and a shot whose tag is
     * not found gets club id and club type id 0.
     */
    public static void recordShots(List<CoordinateUtil> shots, MedallionDevice med, long roundId, String logTag) {
        long round = roundId == -1L ? 0L : roundId;
        for (CoordinateUtil shot : shots) {
            TagRecord tagInfo = DeviceTags.findTagForItem(med, shot.getTagId());
            if (tagInfo == null) {
                Logger4.i(logTag, "Cannot find tag info for this shot. shot = " + shot);
            }
            Action action = new SaveShotAction(med.getDevice(), shot, UserSession.getUserId(), round,
                    tagInfo == null ? 0L : tagInfo.getClubId(), tagInfo == null ? 0L : tagInfo.getClubTypeId(),
                    med.getId(), UserSession.getSessionId());
            action.submit();
        }
    }

    public static CharSequence shotOutsideBagMessage(CoordinateUtil shot) {
        return "Receive shot from tag that not belong to current user bag. date = " + shot.getTimestamp();
    }

    public class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as Integer.MIN_VALUE and is ignored with every state other
            // than STATE_ON.
            int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
            Logger4.d(logTag, "BTStateChanged state = " + newState);
            if (newState == BluetoothAdapter.STATE_ON) {
                requestRefresh();
            }
        }
    }

    public class TrackwaySyncedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger4.d(logTag, intent.getAction() + " received");
            if ("medallion_gps_trackway_synced".equals(intent.getAction())) {
                // Starts shot sync once a trackway download reports completion; startShotSync
                // ignores this outside SYNC_GPS.
                scheduleShotSync();
            }
        }
    }


    /**
     * One connection wish: the device (null means none), whether it holds while the app is hidden,
     * and whether advertise listening is forced.
     */
    public static class ConnectionRequest {
        public final BluetoothDevice device;
        /**
         * A weak reference, so a request whose owner is garbage-collected is purged by the next
         * removeAnchor call instead of keeping the owner alive.
         */
        public final WeakReference ownerRef;
        public final boolean permanent;
        public final boolean forceListen;

        public ConnectionRequest(Object anchor, BluetoothDevice newDevice, boolean permanentConnection, boolean forceListen) {
            this.ownerRef = new WeakReference(anchor);
            this.device = newDevice;
            this.permanent = permanentConnection;
            this.forceListen = forceListen;
        }

        @Override
        public String toString() {
            return "device = " + device + "  permanent = " + permanent + "  anchor = " + AppUtils.getObjectClassName(ownerRef.get());
        }
    }

    public abstract static class InstanceHolder {
        public static final MedallionConnectionKeeper instance = new MedallionConnectionKeeper();
    }

    //region as external API

    public void queueRemoveConnection(Object anchor) {
        // Lets any thread drop an anchor's request; the removal runs later on the handler thread.
        post(()->removeConnection(anchor));
    }

    public final void post(Runnable job) {
        postDelayed(job, 0);
    }

    /**
     * All scheduling goes through ActionRepository.schedule with this keeper's handler; post is
     * the zero-delay case.
     */
    public final void postDelayed(Runnable job, long millis) {
        ActionRepository.schedule(handler, job, millis);
    }

    /**
     * Callable from any thread, because checkConnection itself runs as a posted job.
     */
    public final void requestRefresh() {
        post(() -> checkConnection());
    }

    public final void requestStatusCheck() {
        post(()->startStatusCheck());
    }

    /**
     * Same as connectForced without forced advertise listening. A null anchor stands for the
     * keeper itself.
     */
    public void connect(BluetoothDevice device, boolean permanent, Object anchor) {
        connectForced(device, permanent, /*forceListen=*/false, anchor);
    }

    /**
     * forceListen keeps advertisement listening on even when no medallion is registered.
     * @param device
     * @param permanent
     * @param forceListen
     * @param anchor
     */
    public void connectForced(BluetoothDevice device, boolean permanent, boolean forceListen, Object anchor) {
        post(()->setConnection(anchor, device, permanent, forceListen));
    }
    public ConnectionState getState() {
        return state.get();
    }

    /**
     * Exposes the ClubLoadEmitter that setState feeds.
     */
    public Observable getStateNotifier() {
        return stateNotifier;
    }

    public static final String ACTION_MEDALLION_CONNECTED = "medallion_connected_action";
    public static final String ACTION_BONDED_MEDALLION_ONLINE = "bonded_medallion_is_online_action";
    public static final String ACTION_PAIRED_MEDALLION_CLEARED = "paired_medallion_cleared_action";
    public static final String ACTION_MEDALLION_STATE_UPDATED  = "medallion_state_updated";
    public static final String ACTION_ROUND_NEW_EVENT = "round_new_event";
    public static final String INTENT_BLUETOOTH_DEVICE = "bluetooth_device";

    public final void scheduleShotSync() {
        post(()->startShotSync());
    }

    private void startShotSync() {
        Logger4.d(logTag, "initializeMedallionNotifications() proMedListenSocket = " + proMedListenSocket);
        // Shot sync starts only from SYNC_GPS on a connected listen socket, so a second trigger
        // during sync does nothing; nor does one that comes after the medallion was let go.
        if (proMedListenSocket != null && proMedListenSocket.isConnected() && state.get() == ConnectionState.SYNC_GPS && preferredConnection.device != null) {
            requestState(ConnectionState.SYNC_SHOTS);
            FutureTask<?> task;
            try {
                // Takes the Bluetooth action lock with argument 180000. If interrupted, the sync
                // is abandoned after SYNC_SHOTS was already requested. The returned task is run
                // when the checker is disposed.
                task = BluetoothActionManager.acquireLock(180000);
            } catch (InterruptedException e) {
                return ;
            }
            Disposable syncShotsChecker = new SyncShotsChecker(this, task);
            connectionQueue.add(syncShotsChecker);
            // Starts the quiet-time clock, so waitForShotSync waits at least 6000 ms even if no
            // shot arrives.
            lastSyncMillis = System.currentTimeMillis();
            // Asks the medallion for stored shots and GPS; Pro and Kzn medallions are also asked
            // for tag stats.
            proMedListenSocket.send(new BluetoothDataPacket(BluetoothDataPacket.MessageType.MEDALLION_SHOT, new byte[] {1}));
            proMedListenSocket.send(new BluetoothDataPacket(BluetoothDataPacket.MessageType.GPS_LOCATION_AND_SPEED, new byte[] {1}));
            MedallionDevice med = ActionRepository.findByAddress(preferredConnection.device.getAddress(), MedallionDevice.class);
            if (TagUtils.isProDeviceTag(med) || TagUtils.isKznDeviceTag(med)) {
                proMedListenSocket.send(new BluetoothDataPacket(BluetoothDataPacket.MessageType.TAG_STATS, new byte[] {1}));
            }
            // A one-element array lets the lambda refer to itself when it re-posts.
            final Runnable[] checkTask = new Runnable[1];
            checkTask[0] = () ->
                    waitForShotSync(syncShotsChecker, checkTask);
            post(checkTask[0]);
        }
    }

    /**
     * Re-posts itself until no shot has arrived for six seconds, then switches to WORKING.
     * @param checker
     * @param checkTask
     */
    private void waitForShotSync(Disposable checker, Runnable[] checkTask) {
        // If the state left SYNC_SHOTS, for example after a reconnect, the checker is disposed,
        // which runs the lock task, and polling stops.
        if (state.get() != ConnectionState.SYNC_SHOTS) {
            checker.dispose();
            Logger4.w(logTag, "initializeMedallionNotifications() syncShotsChecker state is invalid = " + state.get().name());
        } else if (checker.isDisposed()) {
            Logger4.w(logTag, "initializeMedallionNotifications().syncShotsChecker already disposed " + state.get().name());
        } else {
            // Example: the last shot arrived 4000 ms ago, so it checks again in 1 s; at 6000 ms it
            // disposes the checker, moves to WORKING and broadcasts.
            long alpha = System.currentTimeMillis() - lastSyncMillis;
            if (alpha < 6000) {
                handler.postDelayed(checkTask[0], 1000);
                Logger4.d(logTag, "initializeMedallionNotifications().syncShotsChecker not synced yet.  Alpha time = " + alpha);
            } else {
                Logger4.d(logTag, "initializeMedallionNotifications().syncShotsChecker SYNCED");
                checker.dispose();
                requestState(ConnectionState.WORKING);
                notifyNewRound();
            }
        }
    }
    //endregion



}
