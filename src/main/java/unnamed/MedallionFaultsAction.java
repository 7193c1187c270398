/*
 * Runs a timed Bluetooth session against a bonded medallion, found by MAC. Once the socket reports
 * ACTIVE, it drives a fixed request chain: each reply handler stores one value and sends the next
 * command. The chain covers name, manufacturer, model, serial, revisions, busy flag and battery;
 * for pro/Kzn tag devices it then reads tag firmware and tag states. It ends with up to ten
 * faults, after which tag-capable devices may be re-paired. When the message stream ends,
 * onFaultsTransferComplete either schedules a delayed retry or saves the collected info to the
 * stored medallion and broadcasts an update. The static activeDevices set keeps one live action
 * per MAC between validate/revalidate and onFinished/onCancel.
 */
package unnamed;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.reactivex.disposables.CompositeDisposable;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListSet;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.action.base.Action;
import org.melriria.game.action.base.ActionOutdatedExeption;
import org.melriria.game.action.base.BluetoothActionManager;
import org.melriria.game.action.base.InvalidEventStateException;
import org.melriria.game.bluetooth.throwable.BluetoothInvalidDataException;
import org.melriria.game.bluetooth.throwable.BluetoothNotSupportException;

import unnamed.BluetoothMessage.WriteCommandType;

public class MedallionFaultsAction extends TimedAction {
    public static final transient String TAG = AppUtils.makeLogTag(MedallionFaultsAction.class);

    /**
     * Shared by all instances. A MAC is in the set from a successful validate or revalidate until
     * onFinished or onCancel removes it. A concurrent skip-list set is used, so no external
     * locking is needed.
     */
    public static final ConcurrentSkipListSet<String> activeDevices = new ConcurrentSkipListSet<>();

    /**
     * Not transient, so it survives serialization; it keys both the medallion lookup and the
     * activeDevices guard.
     */
    private final String deviceMAC;

    /**
     * Counts failed collections on this instance. handleRetry increments it before comparing, so
     * the first two failures schedule retries and the third gives up.
     */
    public transient int retryCount;

    public transient String deviceName;

    public transient String manufacturer;
    public transient String modelNumber;
    public transient String serialNumber;
    public transient String hardwareRevision;
    public transient String firmwareRevision;
    public transient String tagFirmwareRevision;
    public transient String softwareRevision;

    /**
     * Parsed fault entries for the current run. execute2 replaces the list, and the fault loop
     * stops adding once it holds ten.
     */
    public transient ArrayList faults;

    public transient byte batteryLevel;

    public transient boolean remyBusy;

    public transient CompositeDisposable subscription;

    public transient BluetoothCommandSocket fileTransfer;

    /**
     * Holds StatusPacket replies from the tag status loop, compared against stored tags in
     * syncPairedTags.
     */
    public transient List tagStates;
    /**
     * Queue of TagRecords still to be written back. Each pair acknowledgement polls one, and an
     * empty queue ends the session.
     */
    public transient LinkedList pendingTags;

    /**
     * The chained follow-up action. It is re-applied with setNextAction at the start and end of
     * each run, because handleRetry may replace it with a DelayedAction.
     */
    private Action nextAction;

    static final long serialVersionUID = 100L;

    public MedallionFaultsAction(BluetoothDevice device, Action next) {
        this(device);
        this.nextAction = next;
    }

    public MedallionFaultsAction(BluetoothDevice device) {
        super(device.getAddress());

        // The device-state event id is this action's UUID; postDeviceState uses it to mark the
        // device busy (true) or free (false).
        this.event = this.UUID;
        deviceMAC = device.getAddress();

        Logger4.debug(TAG, formatLog("EMIT", ""));
    }

    private void onError(Throwable exception) {

        Logger4.error(TAG, formatLog("onExecute()", "Receive error communicate"), exception);
    }

    /**
     * The request chain starts only after the socket is ACTIVE; every later request is sent from
     * onMessageReceived.
     */
    private void onConnectionState(ConnectionState state) {
        if (state == ConnectionState.ACTIVE) {
            sendMessage(new BluetoothMessage(WriteCommandType.READ_DEVICE_NAME, null));
        }
    }


    /**
     * Clearing the composite disposes both socket subscriptions, which also fires the doFinally
     * completion hook. Must be called only after execute2 has created subscription and
     * fileTransfer.
     */
    public final void closeConnection() {
        Logger4.debug(TAG, formatLog("closeConnection()", ""));
        subscription.clear();
        fileTransfer.close();
    }

    /**
     * Long.parseLong throws NumberFormatException on a non-numeric serial, and a serial mismatch
     * throws before anything is written. Tag-capable devices also store the tag firmware and busy
     * flag. After a successful save, a local broadcast is sent and a firmware check is submitted.
     * The device is marked free even when no stored medallion is found.
     */
    public final void saveMedallionState() {
        final MedallionDevice med = getMedallion();
        if (med != null) {
            long expectedSerial = Long.parseLong(serialNumber);
            if (expectedSerial != med.getSerialNumber()) {
                throw new RuntimeException("Something went wrong, device SN and saved sn not fit, received SN = " + serialNumber + "  saved SN = " + med.getSerialNumber());
            }
            if (TagUtils.isKznDeviceTag(med) || TagUtils.isProDeviceTag(med)) {
                med.updateDeviceInfoWithTags(deviceName, manufacturer, modelNumber, hardwareRevision, firmwareRevision, softwareRevision, batteryLevel, tagFirmwareRevision, remyBusy);
            } else {
                med.updateDeviceInfo(deviceName, manufacturer, modelNumber, hardwareRevision, firmwareRevision, softwareRevision, batteryLevel);
            }

            logMedallionState();

            LocalBroadcastManager.getInstance(MelriRiaApplication.getInstance()).sendBroadcast(new Intent("medallion_state_updated"));



            // Trigger a firmware update check whenever the medallion state is saved
            new FirmwareUpdateAction(deviceMAC).submit();
        }
        BluetoothActionManager.getInstance().postDeviceState(event, false, 0L);
        Logger4.debug(TAG, formatLog("DISMISS", ""));
    }


    /**
     * Runs from doFinally, so it fires whether the message stream completes, errors or is disposed
     * by closeConnection.
     */
    public final void onFaultsTransferComplete() {

        Logger4.debug(TAG, formatLog("handleMedallionFaultsTransferComplete()", "faults size = " + faults.size()));
        // Restores the chained action first, so a retry in handleRetry can replace it with a
        // DelayedAction.
        setNextAction(nextAction);

        // Any field still null means the chain stopped early, so the run is retried instead of
        // saved.
        if (!isDeviceInfoComplete()) {
            handleRetry();
        } else {
            saveMedallionState();
        }

        // Runs in both branches, resolving the future created in execute2.
        runFuture();
    }

    /**
     * Covers every string the chain collects except deviceName. For non-tag devices,
     * tagFirmwareRevision is filled with a placeholder so that this check can pass.
     */
    public final boolean isDeviceInfoComplete() {
        return this.manufacturer != null
                && this.modelNumber != null
                && this.serialNumber != null
                && this.hardwareRevision != null
                && this.firmwareRevision != null
                && this.tagFirmwareRevision != null
                && this.softwareRevision != null;
    }

    public final void handleRetry() {
        Logger4.debug(TAG, formatLog("handleRetry()", "retryCount = " + retryCount));
        if (++retryCount < 3) {
            Logger4.warn(TAG, formatLog("handleRetry()", "Cannot collect medallion faults, retry it, retry count = " + retryCount));
            // The delay grows with the square of the attempt: retryCount 1 gives 1*1*10*1000 =
            // 10,000 ms, and retryCount 2 gives 40,000 ms.
            long at = System.currentTimeMillis() + (retryCount * retryCount * 10 * 1000);   //delay in milliseconds
            setNextAction(new DelayedAction(this, new Date(at)))
            ;

        } else {
            Logger4.warn(TAG, formatLog("handleRetry()", "Cannot collect medallion faults, retry count exceeded"));
            // Giving up frees the device state just as a successful save does.
            BluetoothActionManager.getInstance().postDeviceState(event, false, 0L);
            Logger4.debug(TAG, formatLog("DISMISS", ""));
        }
    }


    public final void onMessageReceived(BluetoothMessage message) {
        if (ActionRepository.isLoggingEnabled()) {
            Logger4.debug(TAG, formatLog("onMessageReceived()", "command = " + message.getCommand() + " data = " + message.getData().length));
        }
        // Each reply stores its value and sends the next read, so the order here is the protocol
        // order. An unmatched command is ignored and the chain stops there.
        switch (message.getCommand()) {
            case READ_DEVICE_NAME: {
                // Byte replies are decoded with the platform default charset.
                deviceName = new String(message.getData());

                sendMessage(new BluetoothMessage(WriteCommandType.READ_DEVICE_MANUFACTURER, null));
            }
            break;

            case READ_DEVICE_MANUFACTURER: {
                manufacturer = new String(message.getData());

                sendMessage(new BluetoothMessage(WriteCommandType.READ_DEVICE_MN, null));
            }
            break;

            case READ_DEVICE_MN: {
                modelNumber = new String(message.getData());

                sendMessage(new BluetoothMessage(WriteCommandType.READ_DEVICE_SN, null));
            }
            break;

            case READ_DEVICE_SN: {
                serialNumber = new String(message.getData());

                sendMessage(new BluetoothMessage(WriteCommandType.READ_DEVICE_HW_REV, null));
            }
            break;

            case READ_DEVICE_HW_REV: {
                hardwareRevision = new String(message.getData());

                sendMessage(new BluetoothMessage(WriteCommandType.READ_DEVICE_FW_REV, null));
            }
            break;

            case READ_DEVICE_FW_REV: {
                firmwareRevision = new String(message.getData());

                sendMessage(new BluetoothMessage(WriteCommandType.READ_DEVICE_SW_REV, null));
            }
            break;

            case READ_DEVICE_SW_REV: {
                softwareRevision = new String(message.getData());

                sendMessage(new BluetoothMessage(WriteCommandType.READ_MEDALLION_REMY_BUSY_STATUS, null));
            }
            break;

            case READ_MEDALLION_REMY_BUSY_STATUS: {
                // The busy flag is the third byte of the reply. A shorter reply leaves remyBusy at
                // its previous value.
                if (message.getData().length > 2) {
                    byte b = message.getData()[2];
                    remyBusy = b != (byte) 0 ? true : false;
                }

                sendMessage(new BluetoothMessage(WriteCommandType.READ_DEVICE_BATTERY_LEVEL, null));
            }
            break;

            case READ_DEVICE_BATTERY_LEVEL: {
                this.batteryLevel = new BatteryParser(message.getData()).parse();

                final MedallionDevice medallion = getMedallion();
                if (TagUtils.isProDeviceTag(medallion) || TagUtils.isKznDeviceTag(medallion)) {
                    sendMessage(new BluetoothMessage(WriteCommandType.READ_MEDALLION_PRO_TAGS_FW_VERSION, null));

                } else {
                    this.tagFirmwareRevision = "0.0.0.0";
                    requestFaults();
                }
            }
            break;

            case READ_MEDALLION_PRO_TAGS_FW_VERSION: {
                tagFirmwareRevision = new String(message.getData());
                tagFirmwareRevision = tagFirmwareRevision.trim();
                String[] parsedBinary = tagFirmwareRevision.split("\\.");
                if (parsedBinary.length != 4) {    // not a four-part version, fall back by main firmware version
                    String main = this.firmwareRevision.split("\\.")[0];
                    int mainfirmwareVersion = Integer.parseInt(main);
                    if (mainfirmwareVersion < 8) {
                        final MedallionDevice md = getMedallion();
                        final ClubSelection selClub = md.getSelectedClub();
                        this.tagFirmwareRevision = selClub != null ? selClub.getFirmwareVersion() : "0.0.0.0";
                    } else {
                        tagFirmwareRevision = "0.0.0.0";
                    }
                }

                requestTagStatus();
            }
            break;

            // Polling loop: each non-empty reply adds one packet and asks again, and an empty or
            // null reply ends the loop and moves on to faults.
            case READ_MEDALLION_PRO_TAGS_STAT: {
                if (message.getData() == null || message.getData().length == 0) {
                    requestFaults();
                    break;
                }

                boolean parseError = false;
                try {
                    tagStates.add(new StatusPacket(message.getData()));
                } catch (BluetoothInvalidDataException e) {
                    parseError = true;
                }

                if (parseError) {
                    throw new RuntimeException("Incorrect tag state data");
                } else {
                    requestTagStatus();
                }
            }
            break;

            case READ_MEDALLION_REMY_FAULT: {
                // The size is checked before adding, so at most ten faults are stored. Once the
                // list is full, or the device sends an empty reply, the flow moves to tag sync.
                if (message.getData() == null || message.getData().length == 0 || faults.size() > 9) {
                    syncPairedTags();

                } else {
                    Object fault = new FaultParser(message.getData()).parse();
                    faults.add(fault);
                    requestFaults();
                }
            }
            break;

            case WRITE_MEDALLION_PRO_PAIRED_TAGS_CLEAR: {
                //fall through to proceed to the next step: WRITE_MEDALLION_PRO_PAIR_TAG
            }
            // Both the clear acknowledgement and each pair acknowledgement write the next queued
            // tag, so tags are paired one at a time in queue order.
            case WRITE_MEDALLION_PRO_PAIR_TAG: {
                if (pendingTags.size() == 0) {
                    closeConnection();

                } else {
                    TagRecord tag = (TagRecord) pendingTags.poll();
                    // The tag id and the user equipment id are packed into one payload with
                    // TagCodec.
                    byte[] codedTag = TagCodec.encode(tag.getTagId(), tag.getUserEquipmentID());
                    sendMessage(new BluetoothMessage(WriteCommandType.WRITE_MEDALLION_PRO_PAIR_TAG, codedTag));
                }
            }
            break;
        }
    }

    /**
     * Writes one multi-line summary under the MEDALLION_STATE tag. It holds the revisions, then
     * the tag list for tag-capable devices, then one fault per line.
     */
    public final void logMedallionState() {
        StringBuilder builder = new StringBuilder();

        builder.append("manufacturer=").append(manufacturer).append("  modelNum=").append(modelNumber).append("  serialNum=").append(serialNumber).append("  HWRev=").append(hardwareRevision).append("  FWRev=").append(firmwareRevision).append("  SWRev=").append(softwareRevision);

        MedallionDevice device = getMedallion();
        List<TagRecord> tags = DeviceTags.listTagsForItem(device);
        if (TagUtils.isProDeviceTag(device) || TagUtils.isKznDeviceTag(device)) {
            builder.append("  TagFWRev=").append(tagFirmwareRevision).append("\n");

            builder.append("\n");
            builder.append("  TAGS INFO: \n");
            if (tags != null) {
                for (TagRecord tag : tags) {
                    builder.append(tag.toString());
                    builder.append("\n");
                }
            }
        } else {
            builder.append("\n");
        }

        builder.append("\n");
        builder.append("  FAULTS: \n");
        for (Iterator i = faults.iterator(); i.hasNext(); ) {
            String fault = (String) i.next();
            builder.append(fault);
            builder.append("\n");
        }

        Logger4.info("MEDALLION_STATE", builder.toString());
    }

    public final MedallionDevice getMedallion() {
        // Looks the medallion up again on every call; the result may be null.
        return ActionRepository.findByAddress(deviceMAC, MedallionDevice.class);
    }

    public final void requestFaults() {
        sendMessage(new BluetoothMessage(WriteCommandType.READ_MEDALLION_REMY_FAULT, new byte[]{}));
    }

    public final void requestTagStatus() {
        sendMessage(new BluetoothMessage(WriteCommandType.READ_MEDALLION_PRO_TAGS_STAT, new byte[]{}));
    }

    public final void sendMessage(BluetoothMessage message) {
        if (ActionRepository.isLoggingEnabled()) {
            Logger4.debug(TAG, formatLog("sendMessage()", "command = " + message.getCommand()));
        }
        // Needs fileTransfer, which execute2 creates only for a bonded, known medallion.
        fileTransfer.write(message);
    }

    /**
     * Compares the tag states reported by the device with the stored tags, and refreshes a stored
     * tag's status when the report is not older. It then either closes the session or clears the
     * device's pairing and re-pairs every stored tag.
     */
    public final void syncPairedTags() {
        final MedallionDevice device = getMedallion();

        if (!(TagUtils.isProDeviceTag(device) || TagUtils.isKznDeviceTag(device))) {
            closeConnection();

        } else {
            List<TagRecord> tags = DeviceTags.listTagsForItem(device);
            if (tags == null) {
                closeConnection();

            } else {
                // Collectors.toMap throws IllegalStateException if two stored tags share an id.
                Map<Long, TagRecord> sourceTags = tags.stream().collect(java.util.stream.Collectors.toMap(v -> v.getTagId(), v -> v));

                if (sourceTags == null) {
                    closeConnection();

                }

                else {
                    boolean partialData = false;
                    for (Iterator iterator = tagStates.iterator(); iterator.hasNext(); ) {
                        StatusPacket tagState = (StatusPacket) iterator.next();
                        TagRecord tag = sourceTags.get(tagState.id);
                        if (tag != null) {
                            // An update needs a non-empty firmware string and a report timestamp
                            // equal to or later than the stored one; an older report leaves the
                            // tag as it is.
                            if (!tagState.firmwareVersion.isEmpty() && (tag.getTimestampDate().before(tagState.timestamp) || tag.getTimestampDate().equals(tagState.timestamp))) {
                                tag.updateStatus(tagState.firmwareVersion, tagState.batteryLevel, tagState.timestamp);
                            }
                            // Matched ids are removed, so what is left in sourceTags is stored
                            // tags the device did not report.
                            sourceTags.remove(tagState.id);
                        } else {
                            Logger4.info(TAG, "Cannot find Tag in Saved tags, tagID = " + tagState.id + "  available tags: \n" + DeviceTags.listAllTagsForItem(device));
                            partialData = true;
                        }
                    }

                    // A tag the device reported but the store lacks, or a stored tag the device
                    // lacks, triggers a full re-pair. The queue gets every stored tag, not only
                    // the unmatched ones.
                    if (partialData || sourceTags.size() > 0) {
                        this.pendingTags.clear();
                        this.pendingTags.addAll(tags);
                        sendMessage(new BluetoothMessage(WriteCommandType.WRITE_MEDALLION_PRO_PAIRED_TAGS_CLEAR));
                    }

                    else {
                        closeConnection();
                    }
                }
            }
        }
    }

    @Override
    public void validate() throws ActionOutdatedExeption {

        Logger4.debug(TAG, "ADD ID = " + this.UUID);
        if (activeDevices.contains(deviceMAC)) {
            throw new ActionOutdatedExeption("Action already exists for device" + deviceMAC);
        }
        activeDevices.add(deviceMAC);

        BluetoothActionManager.getInstance().postDeviceState(event, true, 0L);
    }

    @Override
    public void onFinished() {
        Logger4.debug(TAG, formatLog("REMOVE", ""));

        activeDevices.remove(deviceMAC);

        super.onFinished();
    }

    @Override
    public void revalidate() throws ActionOutdatedExeption {
        super.revalidate();

        Logger4.debug(TAG, "RESTORE");

        if (activeDevices.contains(deviceMAC)) {
            throw new ActionOutdatedExeption("Action already exists for device" + deviceMAC);
        }
        activeDevices.add(deviceMAC);

        BluetoothActionManager.getInstance().postDeviceState(event, true, 0L);
    }

    @Override
    public void onCancel() {
        Logger4.debug(TAG, "SAVED");

        activeDevices.remove(deviceMAC);

        super.onCancel();
    }

    @Override
    public void execute2() {
        Logger4.debug(TAG, formatLog("START_EXECUTE", ""));

        faults = new ArrayList();

        BluetoothController bluetooth = null;
        try {
            bluetooth = BluetoothConnectorProvider.create(MelriRiaApplication.getInstance());
        } catch (BluetoothNotSupportException e) {
            throw new InvalidEventStateException("Cannot create Bluetooth manager", e);
        }

        setNextAction(nextAction);

        final MedallionDevice med = getMedallion();
        if (med != null && bluetooth.isBonded(med.getDevice())) {

            try {
                fileTransfer = bluetooth.createSocket(med.getSocketDevice());
            } catch (BluetoothNotSupportException e) {
                throw new RuntimeException("Cannot create FileTransferBTSocket ", e);
            }

            Logger4.debug(TAG, formatLog("onExecute()", " prepare for downloading medallion FAULTS, device = " + med));
            subscription = new CompositeDisposable();

            // The future is created before subscribing, because the completion hook calls
            // runFuture.
            createFuture();

            // Both lists must exist before the message subscription, since the reply handlers use
            // them.
            tagStates = new LinkedList();
            pendingTags = new LinkedList();
            subscription.add(fileTransfer.observeState().subscribe(this::onConnectionState));
            // doFinally attaches the completion step; reply errors go to onError, which only logs.
            subscription.add(fileTransfer.observeMessages(15000L).doFinally(this::onFaultsTransferComplete).subscribe(this::onMessageReceived, this::onError));
        } else {
            Logger4.warn(TAG, " Medallion not bonded, med = " + med);
        }
    }


    @Override
    public int getExpiry() {
        return 300002;
    }

    @Override
    public void proceedToNext(Throwable exception) {
        Logger4.debug(TAG, formatLog("STOP_EXECUTE", ""));
        super.proceedToNext(null);
    }


    /**
     * A null details value is treated as empty: formatLog("X", null) gives "X device = " + MAC +
     * two spaces.
     */
    public final String formatLog(String called, String details) {
        if (details == null) {
            details = "";
        }
        called = called + " device = " + deviceMAC + "  " + details;
        return called;
    }

}
