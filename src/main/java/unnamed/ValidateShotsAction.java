/*
 * Runs as a timed action that fills in locations for not-handled shots whose location is invalid,
 * one shot at a time. It asks the medallion over Bluetooth and falls back to the local database.
 * execute2 checks the action, looks for a shot, builds the controller and buffers, then starts a
 * busy check; after that, socket callbacks drive the work until finishValidating or proceedToNext.
 * Each shot round closes the earlier sockets, opens a file transfer, requests the log around the
 * shot's time, buffers the chunks and parses them. The static activeKeys set lets validate and
 * revalidate reject this action while another one is registered.
 */
package unnamed;

import io.reactivex.disposables.CompositeDisposable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.TimeUnit;

import kotlin.TypeCastException;
import lombok.SneakyThrows;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.action.base.ActionOutdatedExeption;
import org.melriria.game.action.base.InvalidEventStateException;
import org.melriria.game.bluetooth.throwable.BluetoothCancelException;
import org.melriria.game.bluetooth.throwable.BluetoothNotSupportException;
import org.melriria.game.data.room.GygDatabase;
import org.melriria.game.util.ThisCannotBeHappenException;

public class ValidateShotsAction extends TimedAction {

    /**
     * Transient fields are null after deserialization; execute2 builds bluetoothManager,
     * disposables and dataBuffer before any socket is opened.
     */
    public transient BluetoothController bluetoothManager;

    public transient BluetoothCommandSocket locationSocket;

    public transient BluetoothFileTransfer dataSocket;

    public transient CompositeDisposable disposables;

    /**
     * Collects file-transfer chunks for the current shot; it is reset before each shot and before
     * every parse that must see no data.
     */
    public transient ByteArrayOutputStream dataBuffer;
    /**
     * Shared by all instances. A key is added on construction and on revalidate. It is removed
     * when validate or revalidate rejects the action, when finishValidating ends without a busy
     * retry, and on proceedToNext.
     */
    public static final ConcurrentSkipListSet activeKeys = new ConcurrentSkipListSet();
    public static final String TAG = AppUtils.getClassName(ValidateShotsAction.class);
    static final long serialVersionUID = 100L;
    /**
     * Serialized with the action; getMedallion requires it to be a MedallionDevice.
     */
    private BaseDevice medallion;

    /**
     * True when some registered key starts with this device's address, so actions for other
     * devices do not count.
     */
    public static boolean isDeviceActive(BluetoothDevice device) {
        for (Object entry : activeKeys) {
            String address = device.getAddress();
            // keys start with the 17-character MAC address of the device
            String targetAddress = ((String) entry).substring(0, 17);
            if (address.equals(targetAddress)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The key event + UUID is registered here, before validate runs, so validate expects to find
     * exactly this one key.
     */
    public ValidateShotsAction(BaseDevice medallion) {
        super(medallion.getDevice().getAddress());
        this.medallion = medallion;
        String key = event + UUID;
        activeKeys.add(key);
        Logger4.info(TAG, formatLog("EMIT", ""));
    }

    /**
     * Method will call after action will be add to action collection
     * @throws ActionOutdatedExeption
     */
    @Override
    public void validate() throws ActionOutdatedExeption {

        // Example: an action built while another is live leaves two keys, so the newcomer removes
        // only its own key and is rejected; the first action keeps running.
        if(activeKeys.size() != 1){
            activeKeys.remove(event + UUID);
            throw new ActionOutdatedExeption("More than one Action found during adding, skip this action");
        }

        // Fails only when the single key left belongs to another action, that is, when this one's
        // key was already removed.
        if(!activeKeys.contains(event + UUID)){
            String key = event + UUID;
            throw new ActionOutdatedExeption("Curr action key = " + key + " saved action size = " + activeKeys.size() + " first saved action key = " + activeKeys.first());
        }

        // A medallion of another type makes getMedallion throw TypeCastException, which is not
        // caught here and propagates as it is.
        try {
            checkConsistence();
        } catch (InvalidEventStateException e) {
            throw new ActionOutdatedExeption("check consistence fails", e);
        }

        Logger4.info(TAG, formatLog("ADD", ""));
        super.validate();
    }

    @Override
    public void onFinished() {
        Logger4.info(TAG, formatLog("REMOVE", ""));
        super.onFinished();
    }

    @Override
    public void revalidate() throws ActionOutdatedExeption {
        // On restore the set must be empty, because this instance's key is not in it yet. The key
        // is added back only after both checks pass. Example: restoring while another action holds
        // a key gives size 1, so this one is rejected.
        super.revalidate();
        try {
            checkConsistence();
            if(activeKeys.size() != 0) {
                activeKeys.remove(event + UUID);
                throw new ActionOutdatedExeption("More than one Action found during restore, skip this action");
            }
        } catch (InvalidEventStateException e) {
            Logger4.info(TAG, formatLog("DISMISS", ""));
            activeKeys.remove(event + UUID);
            throw new ActionOutdatedExeption("check consistence fails", e);
        }
        String key = event + UUID;
        activeKeys.add(key);
    }

    /**
     * SneakyThrows lets the checked InvalidEventStateException leave execute2 without a throws
     * clause.
     */
    @SneakyThrows
    @Override
    public void execute2() {
        Logger4.info(TAG, formatLog("START_EXECUTE", ""));
        try {
            checkConsistence();
        } catch (ActionOutdatedExeption e) {
            // finishValidating runs before the throw, so the key is dropped and a false result is
            // broadcast before the exception leaves.
            finishValidating(false, false, false);
            throw new InvalidEventStateException("check consistence fails", e);
        }

        CoordinateUtil nextValidateShot = findNextShot();
        // No shot needs a location, so success is reported without opening any socket.
        if (nextValidateShot == null) {
            finishValidating(true, false, false);
        } else {
            try {
                bluetoothManager = BluetoothConnectorProvider.create(MelriRiaApplication.getInstance());
            } catch (BluetoothNotSupportException e) {
                finishValidating(false, false, false);
                throw new InvalidEventStateException("Cannot create Bluetooth manager", e);
            }

            disposables = new CompositeDisposable();
            dataBuffer = new ByteArrayOutputStream();

            MelriRiaApplication.getInstance().registerAppLifecycleBroadcast();

            // goes on after execute2 returns, until finishValidating runs the future
            createFuture();
            // Starts the busy check; from here on, progress is driven by the socket subscriptions
            // held in disposables.
            downloadShotLocations();
        }
    }

    /**
     * check actional state consistence if fails throw exception
     */
    public final void checkConsistence() throws ActionOutdatedExeption, InvalidEventStateException {
        if (getMedallion() == null) throw new ActionOutdatedExeption("med not exist");
    }

    /**
     * Throws Kotlin's TypeCastException for anything that is not a MedallionDevice, including
     * null, since instanceof is false for null.
     */
    public final MedallionDevice getMedallion(){
        BaseDevice medallion = this.medallion;
        if (!(medallion instanceof MedallionDevice)) {
            throw new TypeCastException();
        }
        return (MedallionDevice) this.medallion;
    }

    /**
     * First phase: asks the medallion whether it is busy. A zero reply starts the per-shot
     * downloads. Any other reply, or a receive error, schedules a retry through finishValidating
     * with isBusy.
     */
    public void downloadShotLocations() {
        Logger4.info(TAG, formatLog("readBusyStatus()", " check is device is not busy"));
        // A non-null dataSocket marks an earlier round on this instance, so that round's
        // subscriptions and both sockets are closed before new ones open.
        if(dataSocket != null){
            disposables.clear();
            dataSocket.close();
            locationSocket.close();
        }

        // The device is looked up from ActionRepository by event, not taken from the medallion
        // field.
        MedallionDevice med = ActionRepository.findDevice(event, MedallionDevice.class);

        try {
            locationSocket = bluetoothManager.connect(med.getReference());
        } catch (BluetoothNotSupportException e) {
            throw new RuntimeException("Cannot create FileTransferBTSocket ", e);
        }

        Logger4.info(TAG, formatLog("readBusyStatus()", " prepare for shot location data download, device = " + med));

        // The state subscription sends the busy-status read once the link is ACTIVE; the message
        // subscription, created with 15000L, handles the reply or the error.
        disposables.add(locationSocket.observeState().subscribe(this::onConnectionStatus));
        disposables.add(locationSocket.observeMessages(15000L).subscribe(
                this::onBusyStatusReceived,
                this::onReceiveError));
    }

    public final void closeSocket() {
        Logger4.info(TAG,  formatLog("closeSocket()", " FileTransfer socket hash = " + (dataSocket == null ? "null" : dataSocket.hashCode())));

        if (disposables != null) {
            disposables.clear();
        }

        if (dataSocket != null) {
            dataSocket.close();
        }

        if(locationSocket != null) {
            locationSocket.close();
        }

        dataSocket = null;
    }

    private void onConnectionStatus(ConnectionState state) {
        if (state == ConnectionState.ACTIVE) {
            final BluetoothMessage readAckMessage = new BluetoothMessage(BluetoothMessage.WriteCommandType.READ_MEDALLION_REMY_BUSY_STATUS);
            locationSocket.send(readAckMessage);
        }
    }

    private void onBusyStatusReceived(BluetoothMessage message) {
        byte[] buffer2 = message.getPayload();
        // Only the first payload byte is read: 0 starts the shot downloads, and any other value
        // schedules a retry two seconds later through finishValidating.
        byte busyStatus = buffer2[0];

        if (busyStatus == 0) {
            validateNextShot(); // can be recurrence
        } else {
            finishValidating(false, true, false);
        }
    }

    private void onReceiveError(Throwable throwable) {
        Logger4.error(TAG, formatLog("readBusyStatus()", "Receive error communicate"), throwable);
        finishValidating(false, true, false);
    }


    public final void validateNextShot() {

        // closeSocket disposes every subscription from the busy check and the last shot, so their
        // callbacks stop before the new round subscribes.
        closeSocket();
        dataBuffer.reset();

        final CoordinateUtil nextShot = findNextShot();


        if (nextShot == null) {
            Logger4.info(TAG, "No shots left " + "for validation");
            // Success with hasChanges set, and no retry: finishValidating drops the key and
            // broadcasts the result.
            finishValidating(true, false, true);
            return;
        }

        Logger4.debug(TAG, formatLog("validateShots()", "validating shot " + nextShot.toString()));

        MedallionDevice med = getMedallion();


        try {
            this.dataSocket = bluetoothManager.discover(med.getReference());
        } catch (BluetoothNotSupportException e) {
            throw new RuntimeException("Cannot create FileTransferBTSocket ", e);
        }

        // The request window is the shot time ±15 s. Example: a shot at 100000 ms asks for records
        // from 85000 to 115000 ms.
        final long timeAfter = nextShot.getTimestamp().getTime() - DateUtils.SECOND_IN_MILLIS * 15;
        final long timeBefore = nextShot.getTimestamp().getTime() + DateUtils.SECOND_IN_MILLIS * 15;

        // Chunks are appended to dataBuffer. Normal completion parses them, a
        // BluetoothCancelException parses an empty buffer, and any other error ends the round with
        // a busy retry.
        disposables.add(dataSocket.observeConnection().subscribe(con -> onShotsRequestStatus(timeAfter, timeBefore, con)));
        disposables.add(dataSocket.observeData(15000L).subscribe(
                this::writeChunk,
                e -> onValidateError(nextShot,e),
                () -> retryLocation(nextShot)));
    }


    private void onShotsRequestStatus(long timeAfter, long timeBefore, ConnectionState state) {
        if (state == ConnectionState.ACTIVE) {
            DeviceMessage dm = DeviceMessage.buildLocationDownload(null, new Date(timeAfter), new Date(timeBefore), (byte) 1);
            dataSocket.request(dm);
        }
    }

    private void writeChunk(DeviceMessage dm) throws IOException {
        // The payload's second element is cast to byte[] and written as is; chunks arrive in order
        // on one subscription.
        byte[] dataChunk = (byte[]) dm.getPayload().second;
        dataBuffer.write(dataChunk);
    }

    private void onValidateError(CoordinateUtil nextShot, Throwable e){
        if(e instanceof  BluetoothCancelException) {
            Logger4.debug(TAG, formatLog("validateShots()", "Receive cancel transferring"));
            dataBuffer.reset();
            // The buffer is reset before parsing, so a cancelled transfer counts as no data and
            // goes to the database lookup.
            parseShotLocation(nextShot);
        } else {
            Logger4.error(TAG, formatLog("validateShots()", "Receive error communicate"), e);
            dataBuffer.reset();
            // isBusy is true, so the whole action is scheduled again two seconds later instead of
            // ending.
            finishValidating(false, true, true);

        }
    }

    private void retryLocation(CoordinateUtil nextShot) {
        parseShotLocation(nextShot);
    }

    /**
     * Decodes the buffered bytes as text lines, takes the middle line and reads latitude and
     * longitude from its second and third comma-separated fields.
     */
    public void parseShotLocation(CoordinateUtil nextShot) {
        byte[] data = dataBuffer.toByteArray();

        Logger4.info(TAG, formatLog("validateLocationForShot()", "  data size = " + data.length));
        boolean isLocationFound = false;
        if (data.length > 0) {

            String dataStr = ByteUtils.decodeString(data, TAG, false);

            if (dataStr == null) {
                isLocationFound = false;
                Logger4.warn(TAG, formatLog("validateLocationForShot()", "Cannot convert shot location data, skip it"));
            } else {
                String[] locations = dataStr.split("\\n");

                // the header line alone: no record at the shot's time, as with no data
                if (locations.length == 1) {
                    // The reset makes the recursive call see an empty buffer, so it goes straight
                    // to the database lookup instead of parsing the same lines again.
                    dataBuffer.reset();
                    parseShotLocation(nextShot);
                    return;
                }

                // Middle line by index: 5 lines give 5 / 2F = 2.5, truncated to index 2; with 2
                // lines, index 1 is the only record after the header.
                final float avgIndex = locations.length / 2F;
                String[] shotLocationLog = locations[(int) avgIndex].split(",");

                double lat = Double.parseDouble(shotLocationLog[1]);
                double lon = Double.parseDouble(shotLocationLog[2]);

                nextShot.setLocation(lat, lon);
                isLocationFound = true;
            }
        }
        // Text that cannot be decoded, or an empty buffer, falls back to the stored location for
        // the shot's locationId, and the callback continues the chain.
        if (!isLocationFound) {
            Logger4.debug(TAG, formatLog("validateLocationForShot()", " No location for shot was found on medallion, try to get location from local BD"));
            GygDatabase.getInstance()
                    .locationDao()
                    .getLocationAsync(nextShot.getLocationId(), location -> onDbLocationLoaded(nextShot, location));
        } else {
            // Removing and then adding puts the updated shot back into the NOT_HANDLED store in
            // place of its old entry.
            DeviceStateManager.getInstance().removeShot(nextShot, DeviceStateManager.ShotState.NOT_HANDLED);
            DeviceStateManager.getInstance().addShot(nextShot, DeviceStateManager.ShotState.NOT_HANDLED);
            validateNextShot(); // can be recurrence
        }
    }

    private void onDbLocationLoaded(CoordinateUtil nextShot, LocationPoint location) {

        // A found location is applied just as in the Bluetooth path.
        if(location != null){
            Logger4.info(TAG, "validateLocationForShot() - shot location updated from DB location:" + location);

            nextShot.setLocation(location.getLatitude(), location.getLongitude());
            DeviceStateManager.getInstance().removeShot(nextShot, DeviceStateManager.ShotState.NOT_HANDLED);
            DeviceStateManager.getInstance().addShot(nextShot, DeviceStateManager.ShotState.NOT_HANDLED);
        } else {
            Logger4.warn(TAG, "validateLocationForShot - getting new location from DB returned NULL");
            // The shot is removed here, before validateNextShot below. Only the message is posted
            // to the main looper.
            DeviceStateManager.getInstance().removeShot(nextShot, DeviceStateManager.ShotState.NOT_HANDLED);
            new Handler(Looper.getMainLooper()).post(() -> Toaster.showMessageProvider(() -> describeSkippedShot(nextShot), 0));
        }
        // Runs after both branches; in the null branch findNextShot can no longer return the
        // removed shot, so the loop does not repeat it.
        validateNextShot();
    }

    public static CharSequence describeSkippedShot(CoordinateUtil nextShot) {
        return "No location data was found for shot, skipping the shot " +
                " tagID = " + nextShot.getTagId() +
                "  shotID = " + nextShot.getShotId();
    }

    /**
     * Walks the not-handled list in order. Shots with a timestamp below 946684801000 ms are
     * removed from the store along the way. The first shot with an invalid location is returned,
     * or null when there is none.
     */
    public final CoordinateUtil findNextShot() {
        List<CoordinateUtil> validateErrShotsNotHandled = DeviceStateManager.getInstance().getNotHandledShots();
        CoordinateUtil nextValidateShot = null;

        for (int index = 0; index < validateErrShotsNotHandled.size(); index++) {
            CoordinateUtil shot = validateErrShotsNotHandled.get(index);

            if (shot.getTimestamp().getTime() < 946684801000L) {
                Logger4.info(TAG, "Detect shot with invalid timestamp remove it. shot = " + shot);
                DeviceStateManager.getInstance().removeShot(shot, DeviceStateManager.ShotState.NOT_HANDLED);
            } else if (!shot.isValidLocation()) {
                nextValidateShot = shot;
                break;
            }
        }
        return nextValidateShot;
    }

    /**
     * Final sweep when the action ends without a retry: it drops shots below the timestamp cutoff
     * and shots still lacking a valid location, and records an error if any of the latter existed.
     */
    public final void removeInvalidShots() {
        List<CoordinateUtil> shotsToRemove = new LinkedList<>();
        boolean hasInvalidLocation = false;
        List<CoordinateUtil> shots = DeviceStateManager.getInstance().getNotHandledShots();

        for (CoordinateUtil shot : shots) {
            if (shot.getTimestamp().getTime() < 946684801000L) {
                Logger4.info(TAG, "Detect shot with invalid timestamp remove it. shot = " + shot);
                shotsToRemove.add(shot);
            } else if (!shot.isValidLocation()) {
                Logger4.warn(TAG, "Detect shot with invalid location and location cannot be updated, remove it. shot = " + shot);
                shotsToRemove.add(shot);
                hasInvalidLocation = true;
            }
        }
        DeviceStateManager.getInstance().removeShots(shotsToRemove, DeviceStateManager.ShotState.NOT_HANDLED);
        if (hasInvalidLocation) {
            ErrorHandler.getInstance().recordError(new ThisCannotBeHappenException("Some shots with invalid locations not handled"));
        }
    }

    /**
     * With isBusy, a DelayedAction for this same action is set two seconds ahead and the key is
     * kept. Otherwise invalid shots are swept, the next action is cleared, the key is dropped and
     * a local broadcast carries result and hasChanges. runFuture runs in both cases.
     */
    public final void finishValidating(boolean result, boolean isBusy, boolean hasChanges) {

        // The RuntimeException is passed only so the trace log carries the caller's stack.
        Logger4.trace(TAG, formatLog("finishValidating()", "result = " + result + "  isBusy = " + isBusy + "hasChanges = " + hasChanges), new RuntimeException("trololo"));

        if (isBusy) {
            final DelayedAction retryAction = new DelayedAction(this, new Date(System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(2L)));
            setNextAction(retryAction);
        } else {
            removeInvalidShots();
            setNextAction(null);
            Logger4.info(TAG, formatLog("DISMISS", ""));
            activeKeys.remove(event + UUID);
            Intent data = new Intent("validate_shots_action");
            data.putExtra("validate_shots_result", result);
            data.putExtra("validate_shots_has_changes", hasChanges);
            LocalBroadcastManager.getInstance(MelriRiaApplication.getInstance()).sendBroadcast(data);
        }

        runFuture();
    }

    @Override
    public void proceedToNext(Throwable t) {
        // Closes the sockets and drops the key whatever t is; super always receives null.
        closeSocket();
        Logger4.info(TAG, formatLog("DISMISS", ""));

        activeKeys.remove(event + UUID);
        Logger4.info(TAG, formatLog("STOP_EXECUTE", ""));
        super.proceedToNext(null);
    }

    public final String formatLog(String methodName, String message) {
        return methodName + " device = " + event + "  " + message;
    }

    @Override
    public int getPriority() {
        return 100000;
    }

}
