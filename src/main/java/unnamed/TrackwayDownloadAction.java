/*
 * Downloads recorded shot locations from a Bluetooth medallion one round at a time and submits
 * them as one upload job. execute2 skips the action when the device is unknown or not bonded,
 * reschedules it when the device is not connected, and otherwise calls prepareDownload, which asks
 * the device over the status socket whether it is busy. When the device is free, downloadTrackway
 * fetches the current round, and the end of that stream feeds handleTransferComplete. That step
 * then moves on to the next round, retries with a growing delay, or, after the last round, submits
 * the collected bytes and hands over to childAction.
 */
package unnamed;

import io.reactivex.disposables.CompositeDisposable;

import android.bluetooth.BluetoothDevice;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ConcurrentSkipListSet;

import lombok.SneakyThrows;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.action.base.Action;
import org.melriria.game.action.base.ActionOutdatedExeption;
import org.melriria.game.action.base.InvalidEventStateException;
import org.melriria.game.bluetooth.throwable.BluetoothCancelException;
import org.melriria.game.bluetooth.throwable.BluetoothNotSupportException;
import org.melriria.game.util.ThisCannotBeHappenException;

/**
 * Download shot locations (trackway) from medallion storage and submit them for upload
 */
public class TrackwayDownloadAction extends TimedAction {

    static final long serialVersionUID = 100L;

    public final static String TAG = AppUtils.getClassName(TrackwayDownloadAction.class);

    /**
     * UUIDs of the actions that are currently active
     */
    public static final ConcurrentSkipListSet<Object> activeUuids = new ConcurrentSkipListSet<>();

    public enum TransferResult {GOOD, CANCELED_BY_MEDALLION, COMMON_ERROR}

    /**
     * Transient fields are left out of serialization, and execute2 and prepareDownload rebuild
     * them on each run; the round list, index, retry count and child action are not transient.
     */
    transient public BluetoothController bluetoothManager;
    transient public BluetoothFileTransfer fileSocket;
    transient public BluetoothCommandSocket statusSocket;
    private long userID;
    private long roundID;
    private long scID;
    private long deviceID;
    transient public CompositeDisposable disposables;
    transient public ByteArrayOutputStream downloadedData;
    transient public ByteArrayOutputStream uploadData;
    private int[] roundIDs; // Rounds to upload.
    private int roundIDX; // Index of round for upload
    private int retryCount;
    private Action childAction;
    private static final int TRACKWAY_TRANSFER_TIMEOUT = 15000;
    private static final int STATUS_TRANSFER_TIMEOUT = 15000;

    public TrackwayDownloadAction(long userID, long roundID, long scID, long deviceID, BluetoothDevice device,
                                  int[] roundIDs, Action childAction) {
        super(device.getAddress());
        this.roundID = roundID;
        this.userID = userID;
        this.scID = scID;
        this.roundIDs = roundIDs;
        this.deviceID = deviceID;
        this.childAction = childAction;

        // Replacing null with an empty array lets buildLog and the round checks read the length
        // without null checks; the log below still reports the original argument.
        if (roundIDs == null) {
            this.roundIDs = new int[0];
        }
        Logger4.debug(TAG, buildLog("EMIT", " rounds to download = " +
                (roundIDs != null ? Arrays.toString(roundIDs) : "NO ROUNDS")));
    }

    @SneakyThrows
    @Override
    public void execute2() {
        Logger4.debug(TAG, buildLog("START_EXECUTE", ""));

        try {
            bluetoothManager = BluetoothConnectorProvider.create(MelriRiaApplication.getInstance());
        } catch (BluetoothNotSupportException e) {
            throw new InvalidEventStateException("Cannot create Bluetooth manager", e);
        }

        MedallionDevice device = ActionRepository
                .find(event, MedallionDevice.class);

        // skip action when device is not found
        if (device == null) {
            Logger4.debug(TAG, buildLog("onExecute()", " device not exists, skip action. " +
                    " device = " + device));
            // Unknown or unpaired devices are skipped by moving straight to the child action, with
            // no retry.
            setNextAction(childAction);
            return;
        }

        // skip action when device is not paired with phone
        if (!bluetoothManager.isBonded(device.getBluetoothDevice())) {
            Logger4.debug(TAG, buildLog("onExecute()", " device not bonded, skip action. " + " device = " + device));
            setNextAction(childAction);
            return;
        }

        // do not try upload locations, when device is temporary disconnected
        if (!bluetoothManager.isConnected(device.getBluetoothDevice())) {
            Logger4.debug(TAG, buildLog("onExecute()",
                    " device not connected, " + "device = " + device));
            // When the device is not connected, this action is scheduled again 15 seconds out, and
            // the exception ends the current run.
            setNextAction(new DelayedAction(this, new Date(System.currentTimeMillis() + 15000L)));
            throw new InvalidEventStateException(" Medallion not connected to phone. medallion MAC = " +
                    this.event);
        }

        downloadedData = new ByteArrayOutputStream();
        uploadData = new ByteArrayOutputStream();
        // The buffers must exist before prepareDownload, because its error and completion paths
        // reset and read downloadedData.
        createFuture();
        prepareDownload();
    }

    @Override
    public void proceedToNext(Throwable error) {
        if (fileSocket != null) {
            // Both sockets are closed and cleared whenever the action moves on.
            fileSocket.close();
        }
        fileSocket = null;
        if (statusSocket != null) {
            statusSocket.close();
        }
        statusSocket = null;

        Logger4.debug(TAG, buildLog("STOP_EXECUTE", ""));
        super.proceedToNext(null);
    }

    @Override
    public int getExpiry() {
        return 199999;
    }

    public final String buildLog(String methodName, String log) {
        // The current round id is read at roundIDX, so the index must stay within roundIDs;
        // retryCount appears in the text only when there are no rounds.
        return methodName + "  roundIDs count = " + roundIDs.length + "  roundIDX = " + roundIDX
                + "  curr round id = " + (roundIDs.length > 0 ? roundIDs[roundIDX] :
                "NO ROUND  retryCount = " + retryCount + "   ")
                + (log == null ? "" : log);
    }

    /**
     * Extends the list of rounds to upload up to the given round id, while no round was uploaded yet.
     *
     * @param roundId round id read from the busy status
     */
    public final void mergeRoundIds(int roundId) {
        // Only the first round may grow the list; once roundIDX has moved on, later busy replies
        // leave the list as it is.
        if (this.roundIDX > 0) {
            return;
        }

        if (this.roundIDs.length == 0) {
            this.roundIDs = new int[]{roundId};
        } else if (roundId > this.roundIDs[roundIDs.length - 1]) {
            int length = this.roundIDs.length;
            int lasRoundId = this.roundIDs[roundIDs.length - 1] + 1;
            // Appends the consecutive ids after the last one, up to roundId. For example, [3, 4]
            // with roundId 7 grows by 7 - 4 = 3 slots and becomes [3, 4, 5, 6, 7]. A roundId that
            // is not above the last entry changes nothing.
            this.roundIDs = Arrays.copyOf(this.roundIDs, roundIDs.length + (roundId - this.roundIDs[roundIDs.length - 1]));
            for (int i = length; i < this.roundIDs.length; i++) {
                this.roundIDs[i] = lasRoundId++;
            }
        }

        Logger4.debug(TAG, buildLog("onBusyStatusRead()",
                " final rounds list = " + Arrays.toString(roundIDs)));
    }

    /**
     * Opens the sockets to the medallion and asks it for its busy status.
     */
    public final void prepareDownload() {
        Logger4.debug(TAG, buildLog("readBusyStatus()", " check is device is not busy"));

        MedallionDevice device;

        // A non-null file socket means an earlier round opened sockets, so their subscriptions are
        // dropped and both sockets closed before new ones are made.
        if (fileSocket != null) {
            disposables.clear();
            fileSocket.close();
            statusSocket.close();
        }

        device = ActionRepository.find(event, MedallionDevice.class);
        try {
            fileSocket = bluetoothManager.createFileTransfer(device.getRemoteDevice());
            statusSocket = bluetoothManager.createStatusSocket(device.getRemoteDevice());
        } catch (BluetoothNotSupportException e) {
            throw new RuntimeException("Cannot create FileTransferBTSocket ", e);
        }

        Logger4.debug(TAG, buildLog("readBusyStatus()", " prepare for trackway data download, device = " + device));

        disposables = new CompositeDisposable();
        // The busy-status request goes out only once the status connection reports ACTIVE.
        disposables.add(statusSocket
                .connectionStates()
                .subscribe(x -> requestBusyStatus(x)));
        disposables.add(statusSocket
                .receiveWithTimeout(STATUS_TRANSFER_TIMEOUT)
                .subscribe(x -> handleBusyStatus(x), x -> handleBusyStatusError(x)));
    }

    private void handleBusyStatusError(Throwable x) {
        Logger4.error(TAG, buildLog("readBusyStatus()", "Receive error communicate"), x);
        downloadedData.reset();
        // A failed status read is handled like a failed download, with an empty buffer.
        handleTransferComplete(TransferResult.COMMON_ERROR);
    }

    private void handleBusyStatus(BluetoothMessage x) {
        // A first byte of 0 means the device is free; the status socket and its subscriptions are
        // closed before the file download starts.
        if (x.getData()[0] == 0) {
            disposables.clear();
            statusSocket.close();
            if (x.getData().length > 1) {
                // Masking reads the byte as unsigned, so a byte of -56 gives round 200.
                mergeRoundIds((((int) x.getData()[1]) & 0xFF));
                downloadTrackway();
            } else {
                Logger4.info(TAG, buildLog("readBusyStatus()", "No round for uploading"));
                // With no round byte, the action finishes through the normal success path with
                // nothing downloaded.
                handleTransferComplete(TransferResult.GOOD);
            }
        } else {
            Logger4.info(TAG, buildLog("readBusyStatus()",
                    "Server is busy try to get data later"));
            // When the device is busy, this action is rescheduled 20 seconds out and the current
            // run ends through runFuture.
            setNextAction(new DelayedAction(this, new Date
                    (System.currentTimeMillis() + 20000L)));
            runFuture();
        }
    }

    private void requestBusyStatus(ConnectionState x) {
        if (x == ConnectionState.ACTIVE) {
            statusSocket.send(new BluetoothMessage(BluetoothMessage.WriteCommandType.READ_MEDALLION_REMY_BUSY_STATUS));
        }
    }

    public final void downloadTrackway() {
        Logger4.debug(TAG, buildLog("downloadMedallionTrackway()", ""));
        downloadedData.reset();

        if (fileSocket.isConnected()) {
            // The round id is narrowed to a byte, so ids above 127 travel as their low 8 bits,
            // which matches the unsigned read of the busy reply.
            fileSocket.send(DeviceMessage.buildLocationDownloadByTag(null, (byte) roundIDs[roundIDX], (byte) 10));
        } else {
            // If the file socket is not up yet, the same request is sent once it turns ACTIVE.
            disposables.add(fileSocket
                    .connectionStates()
                    .subscribe(x -> {
                        if (x == ConnectionState.ACTIVE) {
                            fileSocket.send(DeviceMessage.buildLocationDownloadByTag(null, (byte) roundIDs[roundIDX], (byte) 10));
                        }
                    }));
        }
        // A one-element array lets the error lambda record an outcome that the final handler
        // reads. It starts as GOOD, so a stream that ends without an error counts as success.
        final TransferResult[] result = new TransferResult[]{TransferResult.GOOD};
        disposables.add(fileSocket
                .receiveWithTimeout(TRACKWAY_TRANSFER_TIMEOUT)
                .doFinally(() -> onTransferTimeout(result))
                .subscribe(x -> writeChunk(x),
                        x -> handleReceiveError(result, x)));
    }

    /**
     * This runs for every end of the receive stream, whether completion, error or disposal, and
     * comes after handleReceiveError has set result[0].
     */
    private void onTransferTimeout(TransferResult[] result) {
        handleTransferComplete(result[0]);
    }

    private void writeChunk(DeviceMessage x) throws IOException {
        // Chunks are appended in arrival order, and the second element of each payload holds the
        // bytes.
        downloadedData.write((byte[]) x.getPayload().second);
    }

    private void handleReceiveError(TransferResult[] result, Throwable x) {
        // A cancel from the medallion is told apart from other errors, which also clear the
        // partial data.
        if (x instanceof BluetoothCancelException) {
            result[0] = TransferResult.CANCELED_BY_MEDALLION;
        } else {
            Logger4.error(TAG, buildLog("onExecute()", "Receive error communicate"), x);
            downloadedData.reset();
            result[0] = TransferResult.COMMON_ERROR;
        }
    }

    public final void handleTransferComplete(TransferResult result) {
        Logger4.debug(TAG, buildLog("handleTrackwayDataTransferComplete()", "downloadedData.size() = " +
                downloadedData.size() + "  TransferResult = " + result));
        switch (result) {
            case GOOD:
                handleTrackwayUpload2();
                break;
            case COMMON_ERROR:
                // The child action is submitted at most once on error; nulling it also means the
                // final step later hands over no child.
                if (childAction != null) {
                    childAction.submit();
                    childAction = null;
                }

                handleRetry2();
                break;
            case CANCELED_BY_MEDALLION:
                // cancel does not count as a retry
                retryCount--;
                // handleRetry2 increments retryCount first, so the earlier decrement leaves the
                // count where it was.
                handleRetry2();
                break;
        }
    }

    public final void handleRetry2() {
        Logger4.debug(TAG, buildLog("handleRetry()", ""));
        // retryCount spans all rounds of this action and is reset only when the limit is reached.
        retryCount++;
        downloadedData.reset();

        if (retryCount < 4) {
            Logger4.warn(TAG, buildLog("handleRetry()",
                    "Cannot collect trackway, retry it, retry count = " + retryCount));
            // The delay grows quadratically, so retries 1, 2 and 3 wait 10, 40 and 90 seconds; a
            // fourth failure gives up on this round.
            setNextAction(new DelayedAction(this, new Date(System.currentTimeMillis() + retryCount * retryCount * 10000)));
            runFuture();
        } else {
            Logger4.warn(TAG, buildLog("handleRetry()",
                    "Cannot collect trackway data, retry count exceeded, skip uploading"));
            retryCount = 0;
            // Giving up still runs the upload step with the buffer just emptied, so later rounds
            // and the final upload go ahead.
            handleTrackwayUpload2();
        }
    }

    public final void handleTrackwayUpload2() {
        Logger4.debug(TAG, buildLog("handleTrackwayUpload()", "  data size = " + downloadedData.size()));

        if (downloadedData.size() > 0) {
            Logger4.warn(TAG, buildLog("handleTrackwayUpload()",
                    "Trackway downloaded from medallion mac = " + event));
            Toaster.showWarningMessage(this::getUploadedMessage, Toast.LENGTH_SHORT);
        } else {
            Logger4.info(TAG, buildLog("handleTrackwayUpload()",
                    "No trackway was downloaded from medallion mac = " + event));
            Toaster.showInfoMessage(this::getNoDataMessage, Toast.LENGTH_SHORT);
        }

        try {
            // Each round's bytes are appended to uploadData; ByteArrayOutputStream never actually
            // throws the declared IOException.
            uploadData.write(downloadedData.toByteArray());
        } catch (IOException e) {
            throw new ThisCannotBeHappenException(e);
        }

        if (roundIDX < roundIDs.length - 1) {
            // upload next round
            Logger4.debug(TAG, buildLog("handleTrackwayUpload()", "need upload next round"));
            // Moving to the next round reopens both sockets and asks for the busy status again.
            roundIDX++;
            prepareDownload();
        } else {
            // A roundID of 0 skips the upload job, but the action still finishes below.
            if (roundID != 0) {
                String str = ByteUtils.toText(uploadData.toByteArray(), TAG, false);
                if (str == null) {
                    Logger4.warn(TAG, buildLog("handleTrackwayUpload()",
                            "Cannot convert shot location data, skip it"));
                } else {
                    new TrackwayUploadJob(roundID, scID, userID, deviceID, str.getBytes()).submit();
                    Logger4.debug(TAG, "LOCATION_DATA: \n" + str);
                }
            }

            // Once the last round is handled, the UUID leaves the active set and control passes to
            // childAction, which is null if an error already submitted it.
            activeUuids.remove(this.UUID);
            Logger4.debug(TAG, buildLog("DISMISS", ""));
            downloadedData.reset();
            setNextAction(childAction);
            runFuture();
        }
    }

    private CharSequence getUploadedMessage() {
        return "Trackway downloaded from medallion mac = " + event;
    }

    private CharSequence getNoDataMessage() {
        return "No trackway was downloaded from medallion mac = " + event;
    }


    @Override
    public void validate() throws ActionOutdatedExeption {
        Logger4.debug(TAG, buildLog("ADD", ""));
        // The UUID is registered before super.validate, so it is in the set even if validation
        // then throws.
        activeUuids.add(this.UUID);
        super.validate();
    }

    @Override
    public void onFinished() {
        Logger4.debug(TAG, buildLog("REMOVE", ""));
        super.onFinished();
    }

    @Override
    public void revalidate() throws ActionOutdatedExeption {
        super.revalidate();
        activeUuids.add(this.UUID);
    }

    @Override
    public void onCancel() {
        // Cancelling removes the UUID from the set, which onFinished does not do.
        activeUuids.remove(this.UUID);
        super.onCancel();
    }

}
