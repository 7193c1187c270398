/*
 * Downloads a medallion's GPS trackway over Bluetooth, parses it into Location objects and stores
 * them through DeviceStateManager, as a timed action keyed by the device address held in event.
 * execute2 checks that the device exists, is bonded and is connected, then prepareDownload opens a
 * file transfer and a busy-status socket. A zero busy byte leads to downloadTrackway, which sends
 * a time-range request and buffers the reply. handleTransferComplete routes the outcome to parsing
 * or to retries 10 seconds apart. The static runningDevices set rejects a second action for the
 * same address until onCancel or proceedToNext removes it.
 */
package unnamed;

import io.reactivex.disposables.CompositeDisposable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.location.Location;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.ConcurrentSkipListSet;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.action.base.Action;
import org.melriria.game.action.base.ActionOutdatedExeption;
import org.melriria.game.action.base.InvalidEventStateException;
import org.melriria.game.bluetooth.throwable.BluetoothCancelException;
import org.melriria.game.bluetooth.throwable.BluetoothNotSupportException;

/**
 * Collects the latest round's trackway from the medallion and hands the locations to the round store.
 * It has guaranties that 2 of these actions cannot be executed for the same device.
 */
public class TrackwayDownloadAction2 extends TimedAction {
    static final long serialVersionUID = 100L;
    public static final String TAG = AppUtils.getClassName(TrackwayDownloadAction2.class);
    /**
     * Shared by all instances; validate and revalidate add the address, onCancel and proceedToNext
     * remove it.
     */
    public final static ConcurrentSkipListSet runningDevices = new ConcurrentSkipListSet<>();
    /**
     * Action handed over after this one; on COMMON_ERROR it is submitted once and nulled, so later
     * handoffs pass null.
     */
    private Action childAction;
    /**
     * Collects received payload bytes; created in execute2 and reset before each attempt, on
     * errors and after parsing.
     */
    public transient ByteArrayOutputStream downloadBuffer;
    public transient CompositeDisposable disposables;
    /**
     * Transient like the other Bluetooth fields, so they are built afresh by prepareDownload
     * rather than serialized.
     */
    public transient BluetoothFileTransfer fileTransfer;
    public transient BluetoothCommandSocket busyStatusSocket;
    public transient BluetoothController bluetoothConnector;
    /**
     * Counts failed attempts; the fourth failure gives up and sets it back to 0.
     */
    private int retryCount;
    /**
     * Start of the requested location range in epoch milliseconds; the end is the moment the
     * request is sent.
     */
    private long gpsStartTime;

    public TrackwayDownloadAction2(BluetoothDevice bluetoothDevice, long gpsStartTime, Action childAction) {
        super(bluetoothDevice.getAddress());
        this.childAction = childAction;
        this.gpsStartTime = gpsStartTime;
        Logger4.debug(TAG, buildLogMessage("EMIT", " gpsStartTime = " + new Date(this.gpsStartTime)));
    }

    @Override
    public int getExpiry() {
        return 299999;
    }

    @Override
    public void validate() throws ActionOutdatedExeption {
        Logger4.debug(TAG, buildLogMessage("ADD", ""));
        // A second action for an address already in the set is rejected; otherwise the address is
        // registered before the parent's checks run.
        if (runningDevices.contains(event)) {
            throw new ActionOutdatedExeption("Action already exists for device " + event);
        }
        runningDevices.add(event);
        super.validate();
    }

    @Override
    public void onFinished() {
        Logger4.debug(TAG, buildLogMessage("REMOVE", ""));
        super.onFinished();
    }

    @Override
    public void revalidate() throws ActionOutdatedExeption {
        // Parent checks run first here, unlike validate, then the same duplicate guard registers
        // the address on restore.
        super.revalidate();
        Logger4.debug(TAG, buildLogMessage("RESTORE", ""));
        if (runningDevices.contains(event)) {
            throw new ActionOutdatedExeption("Action already exists for device " + event);
        }
        runningDevices.add(event);
    }

    @Override
    public void onCancel() {
        // Frees the address so a new action for this device can be accepted.
        runningDevices.remove(event);
        super.onCancel();
    }

    @Override
    public void execute2() {
        Logger4.debug(TAG, buildLogMessage("START_EXECUTE", ""));
        // A missing Bluetooth stack is reported as InvalidEventStateException.
        try {
            bluetoothConnector = BluetoothConnectorProvider.create(MelriRiaApplication.getInstance());
        } catch (BluetoothNotSupportException e) {
            throw new InvalidEventStateException("Cannot create Bluetooth manager", e);
        }
        MedallionDevice device = (MedallionDevice) ActionRepository.findDevice(event, MedallionDevice.class);
        // A missing or unbonded device skips the download and hands straight over to childAction.
        if (device == null) {
            Logger4.debug(TAG, buildLogMessage("onExecute()", " device not exists, skip action.  device = " + device));
            setNextAction(childAction);
            return;
        }
        if (!bluetoothConnector.isBonded(device.getBluetoothDevice())) {
            Logger4.debug(TAG, buildLogMessage("onExecute()", " device not bonded, skip action.  device = " + device));
            setNextAction(childAction);
            return;
        }
        if (bluetoothConnector.isConnected(device.getBluetoothDevice())) {
            // A round id of -1 means the round was deleted, so there is nothing to sync.
            if (DeviceStateManager.getInstance().getRoundId() == -1) {
                Logger4.debug(TAG, buildLogMessage("onExecute()", "Round was deleted no need to sync Round GPS data"));
                setNextAction(childAction);
                return;
            }
            downloadBuffer = new ByteArrayOutputStream();
            // createFuture is called before any callback can reach runFuture.
            createFuture();
            prepareDownload();
        } else {
            Logger4.debug(TAG, buildLogMessage("onExecute()", " device not connected, device = " + device));
            // Not connected: this same action is rescheduled 15 seconds (15 * 1000 ms) from now
            // before the exception is thrown.
            setNextAction(new DelayedAction(this, new Date(System.currentTimeMillis() + 15 * 1000)));
            throw new InvalidEventStateException(" Medallion not connected to phone. medallion MAC = " + event);
        }
    }

    public final void prepareDownload() {
        Logger4.debug(TAG, buildLogMessage("readBusyStatus()", " check is device is not busy"));
        // On a repeat call the old subscriptions are dropped and both sockets closed before new
        // ones are opened.
        if (fileTransfer != null) {
            disposables.clear();
            fileTransfer.close();
            busyStatusSocket.close();
        }

        MedallionDevice device = ActionRepository.findDevice(event, MedallionDevice.class);
        try {
            fileTransfer = bluetoothConnector.createFileTransfer(device.getBluetoothDevice());
            busyStatusSocket = bluetoothConnector.createBusyStatusSocket(device.getBluetoothDevice());
        } catch (BluetoothNotSupportException e) {
            // Here the same Bluetooth failure becomes an unchecked RuntimeException instead.
            throw new RuntimeException("Cannot create FileTransferBTSocket ", e);
        }
        Logger4.debug(TAG, buildLogMessage("readBusyStatus()", " prepare for trackway data download, device = " + device));
        disposables = new CompositeDisposable();
        // The status request is sent only once the socket reports ACTIVE; its reply or error
        // arrives through the receive subscription below.
        disposables.add(busyStatusSocket.connectionStates().subscribe(connectionState -> onBusyStatusConnectionState(connectionState)));
        disposables.add(busyStatusSocket.receive(15000).subscribe(message -> handleBusyStatus(message), throwable -> handleBusyStatusError(throwable)));
    }

    private void onBusyStatusConnectionState(ConnectionState connectionState) {
        if (connectionState == ConnectionState.ACTIVE) {
            busyStatusSocket.send(new BluetoothMessage(BluetoothMessage.WriteCommandType.READ_MEDALLION_REMY_BUSY_STATUS));
        }
    }

    private void handleBusyStatus(BluetoothMessage message) {
        byte[] busyStatus = message.getData();
        // A first byte of 0 means not busy: listening stops, the status socket closes and the
        // download starts on the file transfer; any other value reschedules the action 20 seconds
        // later.
        if (busyStatus[0] == 0) {
            disposables.clear();
            busyStatusSocket.close();
            downloadTrackway();
        } else {
            Logger4.warn(TAG, buildLogMessage("readBusyStatus()", "Server is busy try to get data later"));
            setNextAction(new DelayedAction(this, new Date(System.currentTimeMillis() + 20 * 1000)));
            runFuture();
        }
    }

    private void handleBusyStatusError(Throwable throwable) {
        Logger4.error(TAG, buildLogMessage("readBusyStatus()", "Receive error communicate"), throwable);
        // A status error is treated like a download error: COMMON_ERROR submits the child and
        // retries.
        downloadBuffer.reset();
        handleTransferComplete(TransferResult.COMMON_ERROR);
    }

    public final void downloadTrackway() {
        Logger4.debug(TAG, buildLogMessage("downloadMedallionTrackway()", ""));
        // Drops bytes left from an earlier attempt.
        downloadBuffer.reset();
        // On an open transfer the request is sent directly, else once the transfer is ACTIVE;
        // either way the answer is received below.
        if (fileTransfer.isConnected()) {
            sendRequest();
        } else {
            disposables.add(fileTransfer.connectionStates().subscribe((connectionState) -> {
                onConnectionState(connectionState);
            }));
        }
        // Set by the error callback, read once the stream has finished
        TransferResult[] result = new TransferResult[]{TransferResult.GOOD};
        // In RxJava doFinally runs after completion, error or disposal, so handleTransferComplete
        // gets whatever result the error callback left, GOOD by default.
        disposables.add(fileTransfer.receive(15000).doFinally(() -> {
            onDownloadFinished(result);
        }).subscribe((message) -> {
            onDataReceived(message);
        }, (throwable) -> {
            handleDownloadError(result, throwable);
        }, () -> {
            onReceiveComplete();
        }));
    }

    private void onConnectionState(ConnectionState connectionState) {
        if (connectionState == ConnectionState.ACTIVE) {
            sendRequest();
        }
    }

    private void onDownloadFinished(TransferResult[] result) {
        handleTransferComplete(result[0]);
    }

    private void onReceiveComplete() {
        Logger4.debug(TAG, buildLogMessage("onExecute()", "Receive Complete communicate size = " + downloadBuffer.size()));
    }

    private void handleDownloadError(TransferResult[] result, Throwable throwable) {
        if (throwable instanceof BluetoothCancelException) {
            // A cancel from the medallion leads only to a retry without submitting childAction;
            // any other error clears the buffer and becomes COMMON_ERROR.
            result[0] = TransferResult.CANCELED_BY_MEDALLION;
        } else {
            Logger4.error(TAG, buildLogMessage("onExecute()", "Receive error communicate"), throwable);
            downloadBuffer.reset();
            result[0] = TransferResult.COMMON_ERROR;
        }
    }

    private void onDataReceived(DeviceMessage message) throws IOException {
        // Past 100000 bytes the chunk is not written and the transfer is closed instead.
        if (downloadBuffer.size() > 100000) {
            if (fileTransfer.isConnected()) {
                fileTransfer.close();
            }
        } else {
            // The payload is a pair whose second element holds the raw bytes.
            downloadBuffer.write((byte[]) message.getPayload().second);
        }
    }

    public final void sendRequest() {
        Logger4.debug(TAG, "sendRequest() start time = " + new Date(gpsStartTime) + "  end time = " + new Date(System.currentTimeMillis()));
        // Requests locations from gpsStartTime up to the current time.
        fileTransfer.send(DeviceMessage.buildLocationDownload(null, new Date(gpsStartTime), new Date(System.currentTimeMillis()), (byte) 15));
    }

    public final void handleTransferComplete(TransferResult transferResult) {
        Logger4.debug(TAG, buildLogMessage("handleTrackwayDataTransferComplete()", "downloadedData.size() = " + downloadBuffer.size() + "  TransferResult = " + transferResult));
        // Checked again because the round can be deleted while the transfer runs; the action then
        // ends without storing or retrying.
        if (DeviceStateManager.getInstance().getRoundId() == -1) {
            Logger4.debug(TAG, buildLogMessage("handleTrackwayDataTransferComplete()", "Round was deleted no need to sync Round GPS data"));
            runFuture();
            return;
        }

        switch (transferResult) {
            case GOOD: {
                handleTrackwayUpload();
                break;
            }
            case CANCELED_BY_MEDALLION: {
                handleRetry();
                break;
            }
            case COMMON_ERROR: {
                // childAction is submitted at most once, on the first COMMON_ERROR; later handoffs
                // then pass null.
                if (childAction != null) {
                    childAction.submit();
                    childAction = null;
                }
                handleRetry();
                break;
            }
        }
    }

    public final void handleTrackwayUpload() {
        Logger4.debug(TAG, buildLogMessage("handleTrackwayUpload()", "  data size = " + downloadBuffer.size()));
        // An empty buffer, as after exhausted retries, only logs a warning and shows a toast.
        if (downloadBuffer.size() > 0) {
            Logger4.info(TAG, buildLogMessage("handleTrackwayUpload()", "Latest round Trackway downloaded from medallion mac = " + event));
            Toaster.showMessageProvider(() -> {
                return "Latest round Trackway downloaded from medallion mac = " + event;
            }, Toast.LENGTH_SHORT);

            String gpsData = ByteUtils.bytesToString(downloadBuffer.toByteArray(), TAG, true);
            String[] locations = gpsData.split("\\n");
            Location[] locationArray = new Location[locations.length - 1];
            for (int i = 1; i < locations.length; i++) {
                String[] points = locations[i].split(",");
                Location location = new Location("DEVICE");
                // Field 0 is the time as a long, fields 1 and 2 the latitude and longitude; DEVICE
                // is the provider name.
                location.setTime(Long.parseLong(points[0]));
                location.setLatitude(Double.parseDouble(points[1]));
                location.setLongitude(Double.parseDouble(points[2]));
                locationArray[i - 1] = location;
            }
            Logger4.debug(TAG, "handleTrackwayUpload() Taken locations count = " + locationArray.length);
            DeviceStateManager.getInstance().insertLocations(locationArray);
        } else {
            Logger4.warn(TAG, buildLogMessage("handleTrackwayUpload()", "Latest round trackway was not downloaded from medallion mac = " + event));
            Toaster.showMessageProvider(() -> {
                return "Latest round trackway was not downloaded from medallion mac = " + event;
            }, Toast.LENGTH_SHORT);

        }
        // In both branches the buffer is cleared and control passes to childAction.
        downloadBuffer.reset();
        setNextAction(childAction);
        runFuture();
    }

    public final void handleRetry() {
        Logger4.debug(TAG, buildLogMessage("handleRetry()", ""));
        retryCount++;
        downloadBuffer.reset();
        // retryCount rises first, so failures 1 to 3 reschedule this action 10 seconds later,
        // while the fourth resets the count and reaches handleTrackwayUpload with the just-cleared
        // buffer, which takes the warning branch.
        if (retryCount < 4) {
            Logger4.info(TAG, buildLogMessage("handleRetry()", "Cannot collect trackway, retry it, retry count = " + retryCount));
            setNextAction(new DelayedAction(this, new Date(System.currentTimeMillis() + 10 * 1000)));
            runFuture();
        } else {
            Logger4.info(TAG, buildLogMessage("handleRetry()", "Cannot collect trackway data, retry count exceeded, skip uploading"));
            retryCount = 0;
            handleTrackwayUpload();
        }
    }

    @Override
    public void proceedToNext(Throwable t) {
        // Broadcasts medallion_gps_trackway_synced whatever the outcome, releases the address and
        // closes both sockets; t is ignored and null is passed to super.
        Intent intent = new Intent("medallion_gps_trackway_synced");
        LocalBroadcastManager.getInstance(MelriRiaApplication.getInstance())
                .sendBroadcast(intent);
        runningDevices.remove(event);
        Logger4.debug(TAG, buildLogMessage("DISMISS", ""));
        if (fileTransfer != null) {
            fileTransfer.close();
            fileTransfer = null;
        }
        if (busyStatusSocket != null) {
            busyStatusSocket.close();
            busyStatusSocket = null;
        }
        Logger4.debug(TAG, buildLogMessage("STOP_EXECUTE", ""));
        super.proceedToNext(null);
    }

    public final String buildLogMessage(String tag, String message) {
        // Example: buildLogMessage("ADD", null) with retryCount 2 gives "ADD  retryCount = 2   ".
        return tag + "  retryCount = " + retryCount + "   " + (message == null ? "" : message);
    }

    /**
     * Outcome of one transfer, set by handleDownloadError or handleBusyStatusError and routed by
     * handleTransferComplete.
     */
    public enum TransferResult {
        GOOD,
        CANCELED_BY_MEDALLION,
        COMMON_ERROR;
    }
}
