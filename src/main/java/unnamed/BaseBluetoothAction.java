/*
 * On each run, execute2 gets a Bluetooth connector and checks that the medallion is connected. It
 * then creates the future and opens a status socket and a file transfer. When the status socket
 * becomes active it asks for the busy status, and the first reply goes to onBusyStatus. If the
 * medallion is busy, the same action is rerun later; otherwise it records the round and calls
 * downloadRound. downloadRound appends transfer chunks to output, and onRoundDownloaded then
 * either reschedules after a failure or passes output to handleLogsUpload. Every ending path
 * closes the sockets and then calls runFuture.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.util.Date;

import io.reactivex.disposables.CompositeDisposable;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.action.base.Action;
import org.melriria.game.action.base.InvalidEventStateException;
import org.melriria.game.bluetooth.throwable.BluetoothNotSupportException;

/**
 * Downloads a medallion's logs, one round at a time. It asks the medallion for its busy status
 * (byte 0: busy when not 0; byte 1: the current round), then has the logs of a round sent over the
 * file transfer, and hands each round's bytes to handleLogsUpload. A subclass chooses the rounds
 * (requestNextRound / uploadNextRound) and ends with super.handleLogsUpload.
 * Subclasses name some members differently; each pair maps one name onto the other.
 */
public abstract class BaseBluetoothAction extends TimedAction {

    static final long serialVersionUID = 100L;
    /**
     * These limits are passed to receiveWithTimeout, one for the busy-status reply and one for
     * each round's transfer.
     */
    private static final long STATUS_TIMEOUT = 15_000;
    private static final long TRANSFER_TIMEOUT = 30_000;

    /**
     * Taken per instance from getClass(), so a subclass gets a tag from its own class.
     */
    public final String TAG = AppUtils.getClassName(getClass());

    /**
     * Stays -1 until a busy status arrives; onBusyStatus then sets it to the reported round.
     */
    private int startRound = -1;
    /**
     * Not transient, so the count survives the reruns scheduled through DelayedAction(this, ...)
     * and caps the total retries at getMaxRetries.
     */
    private int retries;
    /**
     * These transient fields are not serialized; execute2 and downloadRound set them anew on each
     * run, and closeSockets null-checks them.
     */
    private transient BluetoothController bluetoothManager;
    private transient BluetoothFileTransfer fileSocket;
    private transient BluetoothCommandSocket statusSocket;
    private transient CompositeDisposable disposables;
    private transient ByteArrayOutputStream output;
    private transient boolean failed;

    public BaseBluetoothAction(BluetoothDevice device, Action next) {
        super(device.getAddress(), next);
    }

    /** The kind of log that the action reads (for the log's header). */
    public int getType() {
        return 0;
    }

    /** Whether the phone's own logs are sent when the medallion's are read. */
    public boolean shouldUploadLogs() {
        return false;
    }

    /**
     * Example: with 3 retries, failed runs are rescheduled after 10, 20 and then 30 seconds.
     */
    public int getMaxRetries() {
        return 3;
    }

    @Override
    public int getExpiry() {
        return 600_000;
    }

    /**
     * Example: method "execute()", message "start" and event X give "execute() [X] start".
     */
    public String formatLog(String method, String message) {
        return method + " [" + event + "] " + message;
    }

    public String formatLogMessage(String method, String message) {
        return formatLog(method, message);
    }

    /** The medallion's current round, from its busy status. */
    public void setStartRoundID(int roundId) {
    }

    /**
     * An empty hook that onBusyStatus calls with the same round right after setStartRoundID.
     */
    public void addRoundId(int roundId) {
    }

    public int getCurrentRoundId() {
        return startRound;
    }

    public int getCurrentRoundID() {
        return getCurrentRoundId();
    }

    /** Bytes of the round being read. */
    public int getDataSize() {
        // Returns 0 before the first round; each downloadRound call replaces output with a new
        // buffer.
        return output == null ? 0 : output.size();
    }

    @Override
    public void execute2() {
        Logger4.debug(TAG, formatLogMessage("execute()", "start"));
        try {
            bluetoothManager = BluetoothConnectorProvider.create(MelriRiaApplication.getInstance());
        } catch (BluetoothNotSupportException e) {
            // A connector failure is thrown, whereas the socket failures below end the action
            // through finishWithError.
            throw new InvalidEventStateException("Cannot create Bluetooth manager", e);
        }
        MedallionDevice medallion = ActionRepository.find(event, MedallionDevice.class);
        // Fails in the same way whether no medallion is recorded for the event or the one recorded
        // is not connected.
        if (medallion == null || !bluetoothManager.isConnected(medallion.getBluetoothDevice())) {
            throw new InvalidEventStateException(" Medallion not connected to phone. medallion MAC = " + event);
        }
        // Created before any subscription, so that each callback below can call runFuture.
        createFuture();
        disposables = new CompositeDisposable();
        try {
            statusSocket = bluetoothManager.createStatusSocket(medallion.getBluetoothDevice());
            fileSocket = bluetoothManager.createFileTransfer(medallion.getBluetoothDevice());
        } catch (BluetoothNotSupportException e) {
            finishWithError(e);
            return;
        }
        // Sends the busy-status query each time the status socket reports ACTIVE; a stream error
        // ends the action.
        disposables.add(statusSocket.connectionStates().subscribe(state -> {
            if (state == ConnectionState.ACTIVE) {
                statusSocket.send(new BluetoothMessage(BluetoothMessage.WriteCommandType.READ_MEDALLION_REMY_BUSY_STATUS));
            }
        }, this::finishWithError));
        // Only the first busy-status reply counts, and other command types are dropped; completing
        // without such a reply is treated as an error.
        disposables.add(statusSocket.receiveWithTimeout(STATUS_TIMEOUT)
                .filter(message -> message.getCommandType() == BluetoothMessage.WriteCommandType.READ_MEDALLION_REMY_BUSY_STATUS)
                .firstElement()
                .subscribe(this::onBusyStatus, this::finishWithError, () -> finishWithError(new IllegalStateException("no busy status"))));
    }

    private void onBusyStatus(BluetoothMessage status) {
        byte[] data = status.getData();
        // An empty reply counts as not busy, with round 0.
        if (data.length > 0 && data[0] != 0) {
            Logger4.info(TAG, formatLogMessage("onBusyStatus()", "medallion busy, try later"));
            closeSockets();
            // Reruns this same action 20 seconds later; the sockets are closed first so that the
            // rerun opens fresh ones.
            setNextAction(new DelayedAction(this, new Date(System.currentTimeMillis() + 20_000)));
            runFuture();
            return;
        }
        // Masking with 0xFF reads the byte unsigned, so 0xC8 gives round 200 rather than -56.
        int round = data.length > 1 ? data[1] & 0xFF : 0;
        startRound = round;
        setStartRoundID(round);
        addRoundId(round);
        downloadRound();
    }

    /** Reads the logs of the current round. */
    public void requestNextRound() {
        downloadRound();
    }

    public void uploadNextRound() {
        downloadRound();
    }

    private void downloadRound() {
        // Uses a fresh buffer and flag for each round, so bytes or a failure from an earlier round
        // do not carry over.
        output = new ByteArrayOutputStream();
        failed = false;
        int round = getCurrentRoundID();
        Logger4.debug(TAG, formatLogMessage("downloadRound()", "round = " + round));
        // The cast keeps only the low 8 bits of the round.
        DeviceMessage request = DeviceMessage.buildMedLogsDownload(null, (byte) round);
        // Sends at once if the transfer is connected; otherwise it waits for the transfer to
        // report ACTIVE.
        if (fileSocket.isConnected()) {
            fileSocket.send(request);
        } else {
            disposables.add(fileSocket.connectionStates().subscribe(state -> {
                if (state == ConnectionState.ACTIVE) {
                    fileSocket.send(request);
                }
            }, this::finishWithError));
        }
        // An error only sets failed; doAfterTerminate then runs onRoundDownloaded after the stream
        // completes or fails, and the retry decision is made there.
        disposables.add(fileSocket.receiveWithTimeout(TRANSFER_TIMEOUT)
                .doAfterTerminate(this::onRoundDownloaded)
                .subscribe(message -> output.write((byte[]) message.getPayload().second), error -> {
                    Logger4.warn(TAG, formatLogMessage("downloadRound()", "transfer failed"), error);
                    failed = true;
                }));
    }

    private void onRoundDownloaded() {
        // Example: with 3 retries, a fourth failed transfer skips this branch and hands the
        // partial output to handleLogsUpload.
        if (failed && retries < getMaxRetries()) {
            retries++;
            closeSockets();
            setNextAction(new DelayedAction(this, new Date(System.currentTimeMillis() + retries * 10_000L)));
            runFuture();
            return;
        }
        handleLogsUpload(output);
    }

    /** A round's logs were read; the base ends the action (the subclass reads more rounds before). */
    public void handleLogsUpload(ByteArrayOutputStream logs) {
        Logger4.info(TAG, formatLogMessage("handleLogsUpload()", "done, type = " + getType()));
        closeSockets();
        // Queues SendLogsAction only when the subclass asks for it and no next action is set yet.
        if (shouldUploadLogs() && getNextAction() == null) {
            setNextAction(new SendLogsAction(true));
        }
        runFuture();
    }

    /**
     * Ends the action without rescheduling, unlike a failed transfer, which onRoundDownloaded
     * retries.
     */
    private void finishWithError(Throwable error) {
        Logger4.warn(TAG, formatLogMessage("execute()", "failed"), error);
        closeSockets();
        runFuture();
    }

    /**
     * The null checks let this run before execute2 has opened anything; clearing the disposables
     * first disposes the subscriptions before their sockets close.
     */
    private void closeSockets() {
        if (disposables != null) {
            disposables.clear();
        }
        if (fileSocket != null) {
            fileSocket.close();
        }
        if (statusSocket != null) {
            statusSocket.close();
        }
    }
}
