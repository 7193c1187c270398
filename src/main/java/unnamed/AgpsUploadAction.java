/*
 * Uploads a raw aGPS byte payload to a Bluetooth medallion as a timed action, and retries
 * transfers that fail. validate registers the action's UUID in the static runningActions set and
 * rejects a new action while any UUID is present. execute2 picks a connected, bonded medallion,
 * creates the future and calls startTransfer. startTransfer opens a file transfer, sends the
 * payload once the connection state is ACTIVE, and ends every attempt in handleTransferComplete.
 * That method disposes the subscriptions and closes the transfer, then either starts another
 * attempt or removes the UUID and runs the future.
 */
package unnamed;

import io.reactivex.disposables.CompositeDisposable;

import android.widget.Toast;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import lombok.SneakyThrows;
import org.melriria.game.MelriRiaApplication;
import org.melriria.game.action.base.ActionOutdatedExeption;
import org.melriria.game.action.base.BluetoothActionManager;
import org.melriria.game.action.base.InvalidEventStateException;
import org.melriria.game.bluetooth.throwable.BluetoothNotSupportException;

public class AgpsUploadAction extends TimedAction {


    public static final String TAG = AppUtils.getClassName(AgpsUploadAction.class);

    /**
     * Upper bound for retryCount. handleTransferComplete gives up once retryCount exceeds it, so
     * up to five attempts run in total.
     */
    private final int MAX_RETRTY_COUNT = 3;
    /**
     * Starts at 0 for the first attempt and grows by one per retry. -1 marks success, and any
     * value above MAX_RETRTY_COUNT stops retrying.
     */
    private int retryCount = 0;

    public transient MedallionDevice medallion;


    public transient CompositeDisposable subscriptions;

    /**
     * Sent unchanged on every attempt; apart from sending, only its length is used, in a log line.
     */
    private byte[] rawAGPSData;
    public transient BluetoothController bluetoothManager;
    public transient BluetoothFileTransfer transfer;

    /**
     * Holds the UUIDs of registered upload actions. validate() refuses a new action while this set
     * is non-empty, and execute2 and handleTransferComplete remove this action's UUID when they
     * finish.
     */
    public static final ConcurrentSkipListSet runningActions = new ConcurrentSkipListSet<>();

    public AgpsUploadAction(byte[] rawAGPSData) {
        super("UPDATE_AGPS_FOR_ACTIVE_MEDALLION", null);

        this.rawAGPSData = rawAGPSData;
        Logger4.log(TAG, "EMIT ");
    }

    @Override
    @SneakyThrows
    public void execute2() {
        // If another UUID is registered besides this one, this action steps aside: it drops its
        // own UUID and returns without creating a future.
        if (runningActions.size() > 1) {
            Logger4.log(TAG, "onExecute() found more than one action, skip execution");
            runningActions.remove(UUID);
            Logger4.log(TAG, "DISMISS");
            return ;
        }
        Set<android.bluetooth.BluetoothDevice> connectedDevices;
        connectedDevices = BluetoothController.getInstance().getConnectedDevices();

        // The first stored medallion whose Bluetooth device is in the connected set wins, so with
        // several connected the order of findAll decides.
        List<MedallionDevice> all = ActionRepository.findAll(MedallionDevice.class);
        for (MedallionDevice d: all) {
            if (connectedDevices.contains(d.getBluetoothDevice())) {
                this.medallion = d;
                break;
            }
        }

        if (medallion == null) {
            Logger4.log(TAG, "onExecute() no active medallion, skip execution");
            runningActions.remove(UUID);
            return;
        }

        try {
            // A new manager is created on each execution. @SneakyThrows lets the rethrown
            // exception leave execute2 without a throws clause.
            bluetoothManager = BluetoothConnectorProvider.create(MelriRiaApplication.getInstance());
        } catch (BluetoothNotSupportException e) {
            throw new InvalidEventStateException("Cannot create Bluetooth manager", e);
        }

        // An unbonded device ends the action through abort(null), while the other early exits here
        // only remove the UUID.
        if (!bluetoothManager.isBonded(medallion.getBluetoothDevice())) {
            Logger4.log(TAG, "onExecute() device not bonded, skip action.  device = " + medallion);
            abort(null);
            return;
        }

        if (!bluetoothManager.isConnected(medallion.getBluetoothDevice())) {
            Logger4.log(TAG, "onExecute()  device not connected, device = " + medallion + " skip updating aGPS");
            // skip execution
            runningActions.remove(UUID);
            return;
        }

        // The future is created before the transfer starts, so that the runFuture calls in
        // handleTransferComplete have a future to run.
        createFuture();
        startTransfer();
    }

    public final void startTransfer() {
        Logger4.log(TAG, "startTransfer(): Start uploading AGPS on medallion, btDevice = " + medallion);
        // Reloaded on every attempt because the record may have been deleted between retries; the
        // null check below handles that case.
        medallion = ActionRepository.findById(medallion.getId(), medallion.getClass());
        if (medallion == null) {
            Logger4.log(TAG, "startTransfer() current medallion was deleted, skip execution");
            // Setting retryCount above the maximum makes handleTransferComplete give up instead
            // of retrying.
            retryCount = MAX_RETRTY_COUNT + 1;
            handleTransferComplete();
            return ;
        }

        // Bonding can also be lost between attempts, and this ends retrying in the same way as a
        // deleted medallion.
        if (!bluetoothManager.isBonded(medallion.getBluetoothDevice())) {
            Logger4.log(TAG, "onExecute() device not bonded, skip action.  device = " + medallion);
            retryCount = MAX_RETRTY_COUNT + 1;
            handleTransferComplete();
            return;
        }

        try {
            // Each attempt opens its own transfer, which handleTransferComplete closes and clears
            // before any retry.
            this.transfer = bluetoothManager.createFileTransfer(medallion.getRemoteDevice());
        } catch (BluetoothNotSupportException e) {
            throw new RuntimeException("Cannot create FileTransferBTSocket ", e);
        }

        Logger4.log(TAG, "startTransfer(): prepare for aGPS config uploading, device = " + medallion +
                                                                     " config size = " + rawAGPSData.length);
        // Each attempt gets a fresh container. handleTransferComplete disposes the previous one
        // before the next attempt subscribes.
        CompositeDisposable subscriptions = new CompositeDisposable();
        this.subscriptions = subscriptions;
        // The state stream drives sending: onStateChanged sends the payload when the connection
        // reports ACTIVE.
        subscriptions.add(transfer.observeState()
                                      .subscribe(given -> onStateChanged(given)));

        // doFinally runs after completion, error or disposal alike, so every attempt ends in
        // handleTransferComplete.
        subscriptions.add(transfer.observeTransfer(15000L)
                                      .doFinally(()-> handleTransferComplete())
                                      .subscribe(given -> onTransferProgress(given),
                                              given -> onTransferError(given),
                                              () -> onTransferSuccess()));

    }

    private void onStateChanged(ConnectionState state) {
        if (state == ConnectionState.ACTIVE) {
            // Runs each time ACTIVE is observed and builds the upload message from the device and
            // the raw payload.
            DeviceMessage msg = DeviceMessage.buildAgpsUpload(medallion.getBluetoothDevice(), rawAGPSData);
            transfer.send(msg);
        }
    }

    public static void onTransferProgress(DeviceMessage message) {
        // The progress value comes from the second element of the message payload, decoded by
        // TagCodec.toInt.
        int progress = TagCodec.toInt((byte[]) message.getPayload().second);
        Logger4.log(TAG, "startTransfer(): transfer progress = " + progress);
    }

    /**
     * Only logs. retryCount is left unchanged, so the doFinally handler treats the attempt as
     * failed and may retry.
     */
    public static void onTransferError(Throwable e) {
        Logger4.error(TAG, "startTransfer(): transfer fails, receive error communicate, ", e);
    }

    private void onTransferSuccess() {
        // -1 marks success. handleTransferComplete tests for exactly this value.
        retryCount = -1;
        Logger4.info(TAG, "startTransfer(): transfer complete successfully");
    }




    /* process transfer-complete message */
    public final void handleTransferComplete() {
        // Disposing first stops callbacks from the old attempt before its transfer is closed.
        if (subscriptions != null) {
            subscriptions.dispose();
        }
        if (transfer != null) {
            transfer.close();
        }
        transfer = null;
        // Retry trace: attempts run with retryCount 0, 1, 2, 3 and 4, and after the fifth failure
        // 4 > 3 holds and the upload is skipped. An early give-up from startTransfer arrives here
        // with a value of 4.
        if (retryCount != -1) {  // not complete successfully
            Logger4.log(TAG, "handleTransferComplete() retry ");
            if (retryCount > MAX_RETRTY_COUNT) {
                Logger4.log(TAG, "handleTransferComplete() max retry count exceeded, skip aGPS upload ");
                Toaster.showMessageText("Skip aGPS uploading to medallion", Toast.LENGTH_LONG);
                runningActions.remove(UUID);
                // The future runs on give-up as well as on success, so the action completes either
                // way.
                runFuture();
                return;
            }
            retryCount ++;
            startTransfer();

        } else { // succeed
            Logger4.log(TAG, "handleTransferComplete() done ");
            Toaster.showMessageText("aGPS data uploaded to medallion", Toast.LENGTH_LONG);
            runningActions.remove(UUID);

            runFuture();
        }
    }

    @Override
    public int getExpiry() {
        return 100001;
    }



    @Override
    public void validate() throws ActionOutdatedExeption {
        Logger4.log(TAG, "ADD");

        // Any registered UUID, whether from a running or a restored action, makes this one fail
        // with ActionOutdatedExeption.
        if (runningActions.size() > 0) {
            Logger4.log(TAG, "onAdded() Try to add same Action, skip it");
            throw new ActionOutdatedExeption("Try to add same Action, skip it");
        }

        runningActions.add(UUID);
        super.validate();

        // Posts a true device state for this action's event once its UUID has been registered.
        BluetoothActionManager.getInstance().postDeviceState(event, true, 0L);
    }

    @Override
    public void onFinished() {
        Logger4.log(TAG, "REMOVE");
        super.onFinished();
    }

    @Override
    public void revalidate() throws ActionOutdatedExeption {
        super.revalidate();
        Logger4.log(TAG, "RESTORE");
        // Restored actions re-register their UUID without the emptiness check that validate
        // applies.
        runningActions.add(UUID);
    }

    @Override
    public void onCancel() {
        Logger4.log(TAG, "SAVED");

        // Removes the UUID so that later validate calls are not rejected on account of this
        // cancelled action.
        runningActions.remove(UUID);

        super.onCancel();

    }

    @Override
    public void proceedToNext(Throwable e) {
        Logger4.log(TAG, "STOP_EXECUTE");

        // The false device state is posted only when no upload action remains registered.
        if (runningActions.size() == 0) {
            BluetoothActionManager.getInstance().postDeviceState(event, false, 0L);
        }

        // The incoming throwable is not forwarded; the parent always receives null.
        super.proceedToNext(null);

    }
}
