/*
 * Runs the tagging screen for a round played with a Bluetooth medallion, turning its shots and GPS
 * fixes into tags and map updates. onStart connects through MedallionConnectionKeeper and listens
 * for its state. On WORKING it starts GpsStateChecker and replays DeviceStateManager's entries
 * through processPendingShots, which sends fixes to handleGpsLocation and shots to handleNewShot.
 * handleNewShot filters shots by round time, known tag, duplicates and order before passing them
 * to onTagReceived. endRound waits for shots to stop, then uploads. onRoundEnded queues the
 * medallion log, trackway and fault actions and closes the screen once the power-off broadcast or
 * the dialog button arrives.
 */
package org.melriria.game.ui;

import unnamed.Logger4;

import io.reactivex.disposables.CompositeDisposable;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.melriria.game.async.SubmitRoundAsync;
import org.melriria.game.bluetooth.throwable.BluetoothNotSupportException;
import org.melriria.game.util.ThisCannotBeHappenException;

import unnamed.AccessMode;
import unnamed.ActionRepository;
import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.BleConnectionRegistry;
import unnamed.BluetoothConnectorProvider;
import unnamed.BluetoothController;
import unnamed.BluetoothSocketWrapper;
import unnamed.ClubLoadEmitter;
import unnamed.CollectorUtils;
import unnamed.ConnectOptions;
import unnamed.CoordinateUtil;
import unnamed.DeviceEvent;
import unnamed.MedallionDevice;
import unnamed.DeviceTags;
import unnamed.DialogHost;
import unnamed.ErrorInfo;
import unnamed.GattUuid;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.Logger;
import unnamed.LogsUploadAction;
import unnamed.MedallionConnectAction;
import unnamed.MedallionConnectionKeeper;
import unnamed.MedallionFaultsAction;
import unnamed.CroutonConfiguration;
import unnamed.MessageType;
import unnamed.NetworkUtils;
import unnamed.DeviceStateManager;
import unnamed.ConnectionState;
import unnamed.Streams;
import unnamed.TagRecord;
import unnamed.TimedAction;
import unnamed.Toaster;
import unnamed.TrackwayDownloadAction;
import unnamed.UserSession;


/**
 * Tagging screen fed by a Bluetooth medallion. Shots and GPS fixes are read from DeviceStateManager
 * and applied only while MedallionConnectionKeeper reports WORKING.
 */
public class RemyTaggingActivity extends TaggingActivity {

    /**
     * Registered in onRoundEnded for "medallion_power_off_requested"; it holds the activity only
     * through a WeakReference, so the registration does not keep the screen reachable.
     */
    public static class MedallionPowerOffReceiver extends BroadcastReceiver {
        public final String logTag;
        public WeakReference activityRef;
        public boolean finishOnSuccess;

        public MedallionPowerOffReceiver(RemyTaggingActivity activity, boolean finishOnSuccess) {
            this.activityRef = new WeakReference<>(activity);
            this.finishOnSuccess = finishOnSuccess;
            this.logTag = activity.logTag;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            RemyTaggingActivity activity = (RemyTaggingActivity) this.activityRef.get();
            Logger4.info(this.logTag, "MedallionPowerOfReceiver()  power of received activity present = " + (activity != null));
            // Unregisters before acting, so one receiver ends the round once;
            // sendPowerOffBroadcast also calls this directly, passing the activity as context.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            if (activity != null) {
                AppUtils.dismissDialogInterface(activity.syncDialog);
                // finishOnSuccess is true on the onRoundSigned(SUCCESS) path and reports success
                // to the base class; endRound passes false, which ends the game instead.
                if (this.finishOnSuccess) {
                    activity.onSyncResult(SubmitRoundAsync.RoundResult.SUCCESS);
                } else {
                    activity.callFinishGame();
                }
            }
        }
    }

    /**
     * Replays pending medallion entries on round broadcasts, and unregisters itself on the first
     * broadcast that finds the activity gone.
     */
    public static class RoundEventReceiver extends BroadcastReceiver {
        public WeakReference recRemyTaggingActivity;

        public RoundEventReceiver(RemyTaggingActivity activity) {
            this.recRemyTaggingActivity = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            RemyTaggingActivity activity = (RemyTaggingActivity) this.recRemyTaggingActivity.get();
            if (activity != null) {
                if ("round_new_event".equals(intent.getAction())) {
                    activity.processPendingShots();
                } else if ("validate_shots_action".equals(intent.getAction()) && intent.getBooleanExtra("validate_shots_result", false)) {
                    activity.processPendingShots();
                }
            } else {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            }
        }
    }

    public BluetoothDevice device;
    public String medallionName;
    /**
     * The instance hash code in the tag tells apart logs from several instances of this screen.
     */
    public final String logTag = AppUtils.getClassName(RemyTaggingActivity.class) + "[" + hashCode() + "]";
    /**
     * Wall-clock time of the last shot seen by handleNewShot, set even for skipped shots; endRound
     * waits until it is 20 seconds old.
     */
    public long lastShotTime;
    /**
     * Same values as the message types passed literally to onTagReceived: 8 for LIVE shots, and 16
     * or 17 for tagged equipment.
     */
    public final int ackMessageType = 8;
    public final int statusMessageType = 16;
    public final int statusHandledMessageType = 17;
    /**
     * Set by handleGpsLocation; GpsStateChecker treats a fix newer than 30 seconds as GPS granted.
     */
    public long lastGpsTime;
    /**
     * Previous accepted shot, used to drop duplicates and reject shots older than it.
     */
    public CoordinateUtil lastShot;
    /**
     * Only the checker stored here keeps rescheduling itself, so storing a new one stops the old
     * loop.
     */
    public GpsStateChecker gpsCheckTask;
    public Handler uiHandler = new Handler(Looper.getMainLooper());
    public BroadcastReceiver powerOffReceiver;
    /**
     * Last state shown; showStateMessage posts a new bar only when this changes.
     */
    public MessageState messageState = MessageState.NONE;
    public BroadcastReceiver roundEventReceiver;
    /**
     * Cleared in onStop and refilled in onStart, so state and socket subscriptions live only while
     * the screen is started.
     */
    public final CompositeDisposable subscriptions = new CompositeDisposable();
    public BluetoothController bluetoothService;
    public MedallionDevice medallion;
    /**
     * Built in onCreate from the medallion's tag records, keyed by tag id; non-LIVE shots look up
     * their equipment here.
     */
    public Map equipmentByTagId = new HashMap();
    public boolean detailedLogsEnabled = false;
    public DialogHost syncDialog;
    /**
     * Makes onRoundEnded run its shutdown sequence at most once per instance.
     */
    public boolean roundEndRequested = false;

    @Override
    public void setupView() {
        Logger4.info(this.logTag, "setupView()");
        super.setupView();
        // Registers for round broadcasts, then replays at once; the replay does nothing unless the
        // connection is already WORKING.
        this.roundEventReceiver = new RoundEventReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("round_new_event");
        filter.addAction("validate_shots_action");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.roundEventReceiver, filter);
        processPendingShots();
    }

    @Override
    public void onRoundSigned(SubmitRoundAsync.RoundResult roundResult) {
        if (roundResult == SubmitRoundAsync.RoundResult.SUCCESS) {
            onRoundEnded(true);
        } else {
            super.onRoundSigned(roundResult);
        }
    }

    /**
     * Builds a chain of actions inside-out, each taking the one built before it as its last
     * argument, and executes only the outermost MedallionFaultsAction. The trackway step is added
     * only when a course is loaded.
     */
    public final void onRoundEnded(boolean finishOnSuccess) {
        if (!this.roundEndRequested) {
            this.roundEndRequested = true;
            Logger4.info(this.logTag, "onRoundEnded()");
            MedallionConnectAction baseAction = new MedallionConnectAction(this.device, new ConnectOptions(false));
            // A TreeSet keeps the ids sorted and unique; the -1 round index stored in onCreate is
            // left out by the check below.
            java.util.TreeSet<Integer> loggedTagIds = new java.util.TreeSet<>();
            if (DeviceStateManager.getInstance().getRoundIndex() >= 0) {
                loggedTagIds.add(DeviceStateManager.getInstance().getRoundIndex());
            }
            for (CoordinateUtil shotRecord : DeviceStateManager.getInstance().getHandledShots()) {
                loggedTagIds.add(DeviceStateManager.getInstance().getRoundIndex());
            }
            // Unboxes the sorted ids into the int[] passed to both the log upload and the trackway
            // download.
            int[] array = Streams.of(loggedTagIds).mapToInt(value -> unboxInt(value)).toArray();
            TimedAction baseAction2 = new LogsUploadAction(this.device, array, baseAction);
            if (getGameDataManager().getCourse() != null) {
                baseAction2 = new TrackwayDownloadAction(getGameDataManager().getUserId(), getGameDataManager().getRoundId(), getGameDataManager().getCourse().id, DeviceStateManager.getInstance().getMedallionId(), this.device, array, baseAction2);
            }
            // Cleared only after the round index, handled shots and medallion id above have been
            // read from it.
            DeviceStateManager.getInstance().clear();
            new MedallionFaultsAction(this.device, baseAction2).execute();
            trackEvent("REMY ROUND", "UPLOAD SUCCESS", "rid(" + getGameDataManager().getRoundId() + ")::uid(" + getGameDataManager().getUserId() + ")");
            // The dialog's "do in background" button fires the power-off receiver directly,
            // without waiting for the broadcast.
            this.syncDialog = createSyncDialog();
            this.syncDialog.show();
            this.powerOffReceiver = new MedallionPowerOffReceiver(this, finishOnSuccess);
            // Opens a connection keyed by MedallionConnectAction.class, registers for the
            // power-off broadcast, then queues removal of the connection that onStart opened for
            // this activity.
            MedallionConnectionKeeper.getInstance().connect(this.device, true, MedallionConnectAction.class);
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(this.powerOffReceiver, new IntentFilter("medallion_power_off_requested"));
            MedallionConnectionKeeper.getInstance().queueRemoveConnection(this);
        }
    }

    @Override
    public boolean endRound() {
        Logger4.info(this.logTag, "endRound");
        if (this.dataStream != null) {
            this.dataStream.stopped = true;
        }
        // Retry every second until no shot has arrived for 20 seconds.
        if (System.currentTimeMillis() - this.lastShotTime < 20000) {
            // The sync message is shown once, not on every one-second retry.
            if (!isDialogShowing()) {
                showMessage(getString(org.melriria.game.R.string.dialog_sync_medallion));
            }
            new Handler(Looper.getMainLooper()).postDelayed(this::endRound, 1000);
            return false;
        }
        dismissDialog();
        showProgress("UPLOADING\nROUND", this.syncProgress = ClubLoadEmitter.create());
        stopSyncEngine();
        this.isSigning = true;
        if (checkUploadFinished()) {
            onRoundEnded(false);
            return true;
        } else if (NetworkUtils.isConnected()) {
            queueSyncWork();
            return false;
        } else {
            getGameDataManager().saveRound(getGameDataManager().getRound());
            return true;
        }
    }

    @Override
    public void finish() {
        super.finish();
        Logger4.info(this.logTag, "finish()  endRoundDataWasRequested = " + this.roundEndRequested);
    }

    public final DialogHost createSyncDialog() {
        // The positive button runs sendPowerOffBroadcast, ending the round as if the medallion had
        // powered off.
        return DialogHost.builder(this, getLifecycleSubject()).setTitle(getString(org.melriria.game.R.string.dialog_sync_medallion)).setMessage(getString(org.melriria.game.R.string.description_medallion_syncing)).setPositiveButton(getString(org.melriria.game.R.string.button_do_in_background), this::sendPowerOffBroadcast).build();
    }

    public final DeviceEvent buildNmeaToggleCommand() {
        // A write of the ASCII command "LOC_NMEA_TOGGLE" plus newline to the UART service's RX
        // characteristic.
        return new DeviceEvent(null, new String[]{AccessMode.WRITE.name(), GattUuid.UART_SERVICE.rawUUID, GattUuid.UART_RX_CHARACTERISTIC.rawUUID}, "LOC_NMEA_TOGGLE\n".getBytes());
    }

    /**
     * Runs at most once per instance. It opens a separate socket on the registered connection for
     * currentDevice and sends the toggle command when the socket turns ACTIVE.
     * handleDetailedLogsResponse sends it again or closes the socket.
     */
    public final void enableDetailedLogs() {
        Logger4.info(this.logTag, "enableMedallionDetailedLogs()");
        if (!this.detailedLogsEnabled) {
            this.detailedLogsEnabled = true;
            BluetoothSocketWrapper socket = new BluetoothSocketWrapper(getApplicationContext(), BleConnectionRegistry.getInstance().getConnection(currentDevice));
            // A one-element array serves as a counter the lambda can change.
            int[] responceCount = new int[1];
            CompositeDisposable eventSubscriptions = new CompositeDisposable();
            // The inner set sits inside the activity's subscriptions, so onStop disposes it too,
            // while the response handler can clear just these two.
            this.subscriptions.add(eventSubscriptions);
            eventSubscriptions.add(socket.observeStateChange().subscribe(state -> requestGpsOnActive(socket, state)));
            eventSubscriptions.add(socket.read(15000).subscribe(event -> handleDetailedLogsResponse(responceCount, eventSubscriptions, socket, (DeviceEvent) event)));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The device comes from the "device" intent extra and is copied to currentDevice before
        // super.onCreate runs.
        this.device = getIntent().getExtras().getParcelable("device");
        Logger4.info(this.logTag, "onCreate() device = " + this.device + "  round ID = " + getPlayGolfRoundId() + " \nsavedInstanceState = " + savedInstanceState);
        currentDevice = this.device;
        try {
            this.bluetoothService = BluetoothConnectorProvider.get(getApplicationContext());
        } catch (BluetoothNotSupportException e) {
            // Bluetooth support failure is only printed here.
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        if (!this.bluetoothService.isEnabled()) {
            this.bluetoothService.enableAdapter();
        }
        isDeviceTagging = true;
        if (this.device == null) {
            throw new IllegalArgumentException("Device is not set,  user = " + UserSession.getUsername() + " server = " + ApiUrls.environment + " time = " + new Date());
        }
        // Medallion settings are found by the device address; without them onCreate ends with a
        // RuntimeException.
        this.medallion = ActionRepository.find(this.device.getAddress(), MedallionDevice.class);
        MedallionDevice deviceSettingsMarker = this.medallion;
        if (deviceSettingsMarker != null) {
            List<TagRecord> extraTags = DeviceTags.listTagsForItem(deviceSettingsMarker);
            // Collectors.toMap throws IllegalStateException if two tag records share a tag id.
            this.equipmentByTagId = (Map) Streams.of(extraTags).map(tag -> toEquipmentForKey(tag)).collect(java.util.stream.Collectors.toMap(tag -> tag.getTagId(), tag -> toEquipmentForMap(tag)));
            this.medallionName = this.medallion.getType().name;
            // A different medallion resets the stored state and starts a new round with index -1
            // and the round start time. The same medallion keeps its state, so earlier entries are
            // replayed.
            if (DeviceStateManager.getInstance().getMedallionId() != this.medallion.getId()) {
                DeviceStateManager.getInstance().clear();
                DeviceStateManager.getInstance().setRound(UserSession.getUserId(), getPlayGolfRoundId(), this.medallion.getId(), -1, currentRoundTime());
                runOnUiThread(RemyTaggingActivity::logRoundInfoSaved);
            }
            return;
        }
        throw new RuntimeException("Cannot find medallion information");
    }

    @Override
    public void onDestroy() {
        Logger4.info(this.logTag, "onDestroy() device = " + this.device + "  round ID = " + getPlayGolfRoundId());
        // Stops the GPS checker loop and the round receiver before the base teardown, then queues
        // removal of this activity's connection.
        if (this.gpsCheckTask != null) {
            this.mainHandler.removeCallbacks(this.gpsCheckTask);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.roundEventReceiver);
        super.onDestroy();
        MedallionConnectionKeeper.getInstance().queueRemoveConnection(this);
    }

    @Override
    public void onStart() {
        Logger4.info(this.logTag, "onStart()");
        super.onStart();
        if (!this.bluetoothService.isEnabled()) {
            this.bluetoothService.enableAdapter();
        }
        // Reconnects on every start. A sync dialog left from onRoundEnded is rebound to the new
        // lifecycle subject and shown again.
        MedallionConnectionKeeper.getInstance().connect(this.device, true, this);
        if (this.syncDialog != null) {
            this.syncDialog.bindLifecycle(getLifecycleSubject());
            this.syncDialog.show();
        }
        this.subscriptions.add(MedallionConnectionKeeper.getInstance().getStateNotifier().subscribe(state -> onDeviceStateChanged((MedallionConnectionKeeper.ConnectionState) state)));
        // The current state is read directly, so the WORKING setup and a replay run at once
        // instead of waiting for a state change.
        if (MedallionConnectionKeeper.getInstance().getState() == MedallionConnectionKeeper.ConnectionState.WORKING) {
            onDeviceStateChanged(MedallionConnectionKeeper.ConnectionState.WORKING);
            processPendingShots();
        }
    }

    @Override
    public void onStop() {
        Logger4.info(this.logTag, "onStop()");
        // CompositeDisposable.clear disposes the subscriptions but leaves the set usable, so
        // onStart can add to it again.
        this.subscriptions.clear();
        super.onStop();
    }

    /**
     * Maps connection states to status bars. WORKING starts a new GpsStateChecker, which silently
     * stops any older one, and asks for a status check. NOT_CONNECTED stops the current checker.
     * Other states only change the bar.
     */
    public final void onDeviceStateChanged(MedallionConnectionKeeper.ConnectionState connectionState) {
        switch (connectionState) {
            case SYNC_GPS:
            case SYNC_SHOTS:
                showStateMessage(MessageState.DEVICE_SYNCING);
                return;
            case NOT_CONNECTED:
                this.mainHandler.removeCallbacks(this.gpsCheckTask);
                showStateMessage(MessageState.BLUETOOTH_DISABLED);
                return;
            case CONNECTING:
                showStateMessage(MessageState.DEVICE_CONNECTING);
                return;
            case WORKING:
                showStateMessage(MessageState.DEVICE_GPS_WAIT);
                this.mainHandler.post(this.gpsCheckTask = new GpsStateChecker());
                MedallionConnectionKeeper.getInstance().requestStatusCheck();
                return;
            default:
                return;
        }
    }

    /**
     * Records the new state and, only when it differs from the old one, builds a style and text.
     * It then posts the bar one second later on the main looper. GPS_GRANT uses the INFO style;
     * the other shown states share one built configuration. NONE posts a null text and style.
     */
    public final void showStateMessage(MessageState messageState) {
        ErrorInfo info;
        String message = null;
        MessageState oldState = this.messageState;
        this.messageState = messageState;
        if (oldState != messageState) {
            switch (messageState) {
                case NONE:
                    info = null;
                    break;
                case BLUETOOTH_DISABLED:
                    info = new ErrorInfo.Builder().setConfiguration(new CroutonConfiguration.ConfigBuilder().setDurationMillis(-1).build()).setBackgroundColorValue(-48060).build();
                    message = getString(org.melriria.game.R.string.message_bluetooth_disabled);
                    break;
                case DEVICE_CONNECTING:
                    info = new ErrorInfo.Builder().setConfiguration(new CroutonConfiguration.ConfigBuilder().setDurationMillis(-1).build()).setBackgroundColorValue(-48060).build();
                    message = getString(org.melriria.game.R.string.message_wait_remy_device, this.medallionName);
                    break;
                case DEVICE_SYNCING:
                    info = new ErrorInfo.Builder().setConfiguration(new CroutonConfiguration.ConfigBuilder().setDurationMillis(-1).build()).setBackgroundColorValue(-48060).build();
                    message = getString(org.melriria.game.R.string.message_sync_remy_device, this.medallionName);
                    break;
                case DEVICE_GPS_WAIT:
                    info = new ErrorInfo.Builder().setConfiguration(new CroutonConfiguration.ConfigBuilder().setDurationMillis(-1).build()).setBackgroundColorValue(-48060).build();
                    message = getString(org.melriria.game.R.string.message_wait_gps, this.medallionName);
                    break;
                case DEVICE_GPS_GRANT:
                    info = MessageType.INFO;
                    message = getString(org.melriria.game.R.string.message_obtain_remy_gps, this.medallionName);
                    break;
                default:
                    throw new RuntimeException("Cannot define message type");
            }
            // Copied into effectively final locals so the delayed lambda can capture them.
            String text = message;
            ErrorInfo style = info;
            this.uiHandler.postDelayed(() -> showInfoBar(text, style, true), 1000);
        }
    }

    /**
     * Works only while WORKING. It walks DeviceStateManager's entries in their sorted order; an
     * entry with a location is treated as a GPS fix even if it also has a shot.
     */
    public final void processPendingShots() {
        if (MedallionConnectionKeeper.getInstance().getState() == MedallionConnectionKeeper.ConnectionState.WORKING) {
            for (DeviceStateManager.TimedEntry trackPoint : DeviceStateManager.getInstance().getSortedEntries()) {
                if (trackPoint.location != null) {
                    handleGpsLocation(trackPoint.location);
                } else if (trackPoint.shot != null) {
                    handleNewShot(trackPoint.shot);
                }
            }
        }
    }

    @Override
    public void showMessageFlag(boolean localySkipped) {
    }

    /**
     * Records the fix time, feeds the fix to the map as a "DEVICE" source and marks GPS granted.
     * Detailed medallion logs are turned on once, when the phone's last fix is within 4 s of this
     * one but over 5 m away. For example, 2 s apart and 8 m away enables them; 6 s apart does not.
     */
    public final void handleGpsLocation(Location loc) {
        Logger4.info(this.logTag, "handleGPSState()  new Location available  " + loc.getLatitude() + "," + loc.getLongitude() + "," + loc.getTime());
        this.lastGpsTime = System.currentTimeMillis();
        updateUserLocation(loc, "DEVICE", "");
        showStateMessage(MessageState.DEVICE_GPS_GRANT);
        if (!this.detailedLogsEnabled && logMobileGps && this.lastLocation != null && Math.abs(this.lastLocation.getTime() - loc.getTime()) < 4000 && this.lastLocation.distanceTo(loc) > 5.0F) {
            enableDetailedLogs();
            Logger4.info(this.logTag, "handleGPSState() : diff between phone and medallion GPS is more than 5, enabling detailed GPS logs on medallion\nPhone gps = " + this.lastLocation.toString() + "\nMedallion gps = " + loc.toString());
        }
    }

    /**
     * lastShotTime is set before any filtering, so even skipped shots hold off endRound. LIVE
     * shots skip tag lookup, drop a repeat of the last timestamp and notify with type 8. Other
     * shots need a known tag and drop a repeat of the last tag id and shot id. A shot older than
     * the previous one is reported as foreign. Shots timestamped before the round start are
     * skipped in both branches.
     */
    public final void handleNewShot(CoordinateUtil shot) {
        boolean isOlderShot;
        this.lastShotTime = System.currentTimeMillis();
        if (shot.getVariant() == unnamed.TagUtils.Category.LIVE) {
            // currentRoundTime is the round id, compared here as a millisecond timestamp.
            if (currentRoundTime() > shot.getTimestamp().getTime()) {
                Logger4.info(this.logTag, " LIVE2 Receive shot that not belong to current game TagID = " + shot.getTagId() + " \nshotID = " + shot.getShotId() + " \nGPRMC = " + shot.getGprmc());
                Toaster.showMessageText("Receive shot that not belong to current game, skip it.", Toast.LENGTH_SHORT);
                return;
            } else {
                Logger4.info(this.logTag, "handleNewShot(): LIVE2 new Shot detected TagID = " + shot.getTagId() + " shotID = " + shot.getShotId() + " location = " + shot.getLocation().latitude + "," + shot.getLocation().longitude + "   GPRMC = " + shot.getGprmc());
                if (shot.isValidLocation()) {
                    if (this.lastShot == null || !this.lastShot.getTimestamp().equals(shot.getTimestamp())) {
                        // The label is the tag id in hex, "$", then the GPRMC sentence; for
                        // example, tag id 255 gives "ff$" plus the sentence.
                        String userDinamicLabel = BigInteger.valueOf(shot.getTagId()).toString(16) + "$" + shot.getGprmc();
                        DeviceStateManager.getInstance().addShot(shot, DeviceStateManager.ShotState.HANDLED);
                        new Handler(Looper.getMainLooper()).post(() -> sendShotNotification(userDinamicLabel, shot));
                        Logger4.info(this.logTag, "handleNewShot(): shot handled shot = " + shot);
                    }
                } else {
                    throw new ThisCannotBeHappenException(new IllegalStateException("all location issue must be handled in ProMedallionConnectionKeeper"));
                }
            }
        } else {
            TagRecord tagged = (TagRecord) this.equipmentByTagId.get(shot.getTagId());
            if (tagged == null) {
                Logger4.warn(this.logTag, "handleNewShot(): Receive shot for not defined Tag.  shot = " + shot);
                Toaster.showMessageText("Receive shot for not defined Tag", Toast.LENGTH_LONG);
                return;
            } else if (currentRoundTime() > shot.getTimestamp().getTime()) {
                reportForeignShot(shot, this.medallion.getDevice(), tagged, this.medallion.getId());
                return;
            } else {
                Logger4.info(this.logTag, "handleNewShot(): new Shot detected TagID = " + shot.getTagId() + " shotID = " + shot.getShotId() + " equipmentID = " + tagged + " location = " + shot.getLocation().latitude + "," + shot.getLocation().longitude + "   GPRMC = " + shot.getGprmc());
                if (shot.isValidLocation()) {
                    if (this.lastShot == null || shot.getTagId() != this.lastShot.getTagId() || shot.getShotId() != this.lastShot.getShotId()) {
                        // The same hex-plus-"$"-plus-GPRMC label, but built from the user
                        // equipment id of the matched tag.
                        String userDinamicLabel2 = BigInteger.valueOf(tagged.getUserEquipmentID()).toString(16) + "$" + shot.getGprmc();
                        // The shot is recorded as HANDLED before the age check, so a shot rejected
                        // below is still stored as handled.
                        DeviceStateManager.getInstance().addShot(shot, DeviceStateManager.ShotState.HANDLED);
                        if (this.lastShot != null && shot.getTimestamp().before(this.lastShot.getTimestamp())) {
                            isOlderShot = true;
                        } else {
                            isOlderShot = false;
                        }
                        // A shot older than the previous one is rejected.
                        if (isOlderShot) {
                            String ts = "no TimeStamp";
                            if (this.lastShot != null) {
                                ts = "" + this.lastShot.getTimestamp();
                            }
                            Logger4.warn(this.logTag, " prevShotTimeStamp:" + ts + "  currentShotTimeStamp:" + shot.getTimestamp() + "  Before:" + shot.getTimestamp().before(this.lastShot.getTimestamp()));
                            Logger4.warn(this.logTag, "Rejecting Temporary");
                            reportForeignShot(shot, this.medallion.getDevice(), tagged, this.medallion.getId());
                            return;
                        }
                        new Handler(Looper.getMainLooper()).post(() -> sendStatusNotification(userDinamicLabel2, isOlderShot, shot));
                        Logger4.info(this.logTag, "handleNewShot(): shot handled shot = " + shot);
                    }
                } else {
                    throw new ThisCannotBeHappenException(new IllegalStateException("all location issue must be handled in ProMedallionConnectionKeeper"));
                }
            }
        }
        // Reached by accepted shots and by repeats; skipped and rejected shots return early and
        // leave lastShot unchanged.
        this.lastShot = shot;
    }

    public final void reportForeignShot(CoordinateUtil shot, BluetoothDevice _device, TagRecord tagged, long medallionID) {
        // Only logs and shows a toast on the UI thread.
        runOnUiThread(() -> notifyForeignShot(shot));
    }

    private void notifyForeignShot(CoordinateUtil shot) {
        Logger4.info(this.logTag, "Receive shot that not belong to current game, skip it. TagID = " + shot.getTagId() + " \nshotID = " + shot.getShotId() + " \nGPRMC = " + shot.getGprmc());
        Toaster.showMessageText("Receive shot that not belong to current game, skip it.", Toast.LENGTH_SHORT);
    }

    /**
     * Sends a one-entry map with the label as both key and value, message type 8, and a UUID whose
     * high and low 64 bits are the tag id and shot id.
     */
    private void sendShotNotification(final String userDinamicLabel, CoordinateUtil shot) {
        final LinkedHashMap values = new LinkedHashMap();
        values.put(userDinamicLabel, userDinamicLabel);
        onTagReceived(values, 8, new UUID(shot.getTagId(), shot.getShotId()));
    }

    private void sendStatusNotification(String userDinamicLabel, boolean labelWasReaded, CoordinateUtil _shot) {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        linkedHashMap.put(userDinamicLabel, userDinamicLabel);
        // Type 17 when the flag is set, otherwise 16; the UUID is built as in
        // sendShotNotification.
        onTagReceived(linkedHashMap, labelWasReaded ? 17 : 16, new UUID(_shot.getTagId(), _shot.getShotId()));
    }

    /**
     * Runs the power-off receiver as if the broadcast had arrived; it does nothing before
     * onRoundEnded has created the receiver.
     */
    private void sendPowerOffBroadcast(DialogInterface di, int which) {
        if (this.powerOffReceiver != null) {
            this.powerOffReceiver.onReceive(this, new Intent("medallion_power_off_requested"));
        }
    }

    // Refreshes the GPS status message every 30 seconds while this instance is the current task.
    public class GpsStateChecker implements Runnable {
        public GpsStateChecker() {
        }

        @Override
        public void run() {
            // A replaced checker or a destroyed activity ends the loop here.
            if (this == RemyTaggingActivity.this.gpsCheckTask && !RemyTaggingActivity.this.isDestroyed()) {
                if (System.currentTimeMillis() - RemyTaggingActivity.this.lastGpsTime < 30000) {
                    RemyTaggingActivity.this.showStateMessage(MessageState.DEVICE_GPS_GRANT);
                } else {
                    RemyTaggingActivity.this.showStateMessage(MessageState.DEVICE_GPS_WAIT);
                }
                // Reposts the stored checker, which equals this instance, for the next 30-second
                // check.
                RemyTaggingActivity.this.mainHandler.postDelayed(RemyTaggingActivity.this.gpsCheckTask, 30000);
            }
        }
    }

    /**
     * Identity and unboxing helpers used as the lambdas in onRoundEnded and onCreate.
     */
    public static int unboxInt(Integer _value) {
        return _value.intValue();
    }

    public static TagRecord toEquipmentForKey(TagRecord equipment) {
        return equipment;
    }

    public static TagRecord toEquipmentForMap(TagRecord equipment) {
        return equipment;
    }

    /**
     * The round id also serves as the round start time in milliseconds; shots timestamped before
     * it are skipped.
     */
    public final long currentRoundTime() {
        return getPlayGolfRoundId();
    }

    public final void onSyncResult(SubmitRoundAsync.RoundResult roundResult) {
        // Calls the base class directly, skipping this class's onRoundSigned override so
        // onRoundEnded is not entered again.
        super.onRoundSigned(roundResult);
    }

    public static void logRoundInfoSaved() {
        Toaster.showMessageText("Medallion round info saved", Toast.LENGTH_LONG);
    }

    /**
     * Counts responses on the detailed-log socket. The first sends the NMEA toggle; the second
     * clears this socket's subscriptions and closes it if still connected. For example, count 0
     * becomes 1 and sends the toggle, and 1 becomes 2 and closes.
     */
    private void handleDetailedLogsResponse(int[] responceCount, CompositeDisposable eventSubscriptions, BluetoothSocketWrapper socket, DeviceEvent deviceEvent) {
        int i = responceCount[0] + 1;
        responceCount[0] = i;
        if (i > 1) {
            eventSubscriptions.clear();
            if (socket.isConnected()) {
                socket.close();
                return;
            }
            return;
        }
        socket.sendMessage(buildNmeaToggleCommand());
    }

    private void requestGpsOnActive(BluetoothSocketWrapper socket, ConnectionState binaryConnectionState) {
        // Other socket states are ignored.
        if (binaryConnectionState == ConnectionState.ACTIVE) {
            socket.sendMessage(buildNmeaToggleCommand());
        }
    }

    public enum MessageState {
        NONE,
        BLUETOOTH_DISABLED,
        DEVICE_CONNECTING,
        DEVICE_SYNCING,
        DEVICE_GPS_WAIT,
        DEVICE_GPS_GRANT;

        /**
         * Returns a new array in declaration order on each call.
         */
        public static MessageState[] allStates() {
            return new MessageState[]{NONE, BLUETOOTH_DISABLED, DEVICE_CONNECTING, DEVICE_SYNCING, DEVICE_GPS_WAIT, DEVICE_GPS_GRANT};
        }
    }
}
