/*
 * Downloads one recorded shot from a connected medallion over Bluetooth, turns the bytes into a
 * JSON header plus CSV samples, and queues a ShotDataUpload as the next action. execute2 checks
 * the device and opens a command socket and a file transfer. checkDeviceBusy then asks for the
 * busy flag, and an idle reply leads to startDownload, which appends every chunk to dataStream.
 * When the stream ends or fails, handleTransferComplete either calls handleRetry, which
 * reschedules this action through a DelayedAction, or handleDataUpload, which parses the bytes
 * with parseSensorData. The static activeUuids set records which action UUIDs are still in flight
 * across instances.
 */
package unnamed;

import io.reactivex.disposables.CompositeDisposable;

import android.bluetooth.BluetoothDevice;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.ConcurrentSkipListSet;

import lombok.SneakyThrows;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.action.base.ActionOutdatedExeption;
import org.melriria.game.action.base.InvalidEventStateException;
import org.melriria.game.bluetooth.throwable.BluetoothCancelException;
import org.melriria.game.bluetooth.throwable.BluetoothNotSupportException;
import org.json.JSONException;
import org.json.JSONObject;

public class ShotDataUploadAction extends TimedAction {

    public static final String logTag = AppUtils.getClassName(ShotDataUploadAction.class);

    static final long serialVersionUID = 100L;
    /**
     * retryCount rises by one per failed attempt, and retries are scheduled while it stays below
     * 4, so an action gets at most three delayed retries before giving up.
     */
    private static final int maxRetryCount = 4;
    /**
     * The retry delay grows linearly: 10 s after the first failure, 20 s after the second and 30 s
     * after the third.
     */
    private static final int retryDelay = 10_000;
    /**
     * Serves both as the message timeout for the socket and the file transfer, and as the wait
     * before trying again when the medallion is not connected.
     */
    private static final int dataSendTimeout = 15_000;
    /**
     * Shared by all instances. UUIDs are added in validate and revalidate and removed in onCancel
     * and handleDataUpload. Elements must be mutually comparable, because the skip-list set
     * orders them.
     */
    public static final ConcurrentSkipListSet activeUuids = new ConcurrentSkipListSet();

    private final CoordinateUtil shot;

    private long userID;
    private long roundID;
    private long userEquipmentID;
    private long equipmentSubtypeID;
    private long deviceID;
    private String userName;
    private int retryCount;
    /**
     * Transient fields are left out of serialization, so a deserialized action holds null here
     * until execute2 rebuilds them.
     */
    public transient BluetoothController bleManager;
    public transient BluetoothFileTransfer fileTransfer;
    public transient BluetoothCommandSocket btSocket;
    public transient CompositeDisposable subscriptions;
    public transient ByteArrayOutputStream dataStream;

    public ShotDataUploadAction(BluetoothDevice device, CoordinateUtil shot, long userID, long roundID, long userEquipmentID, long equipmentSubtypeID, long deviceID, String userName) {
        super(device.getAddress());

        this.shot = shot;
        this.userID = userID;
        this.roundID = roundID;
        this.userEquipmentID = userEquipmentID;
        this.equipmentSubtypeID = equipmentSubtypeID;
        this.deviceID = deviceID;
        this.userName = userName;
        logEvent("EMIT");
    }

    private void logEvent(String eventName) {
        Logger4.debug(logTag, buildLogMessage(eventName, ""));
    }

    /**
     * Every log line carries the tag, shot, round, UUID and retry count, so one action's attempts
     * can be followed through the log. A null message becomes an empty suffix.
     */
    public final String buildLogMessage(String prefix, String message) {
        StringBuilder builder = new StringBuilder();
        builder.append(prefix)
                .append("  tagID = ").append(shot.getTagId())
                .append("  shotID = ").append(shot.getShotId())
                .append(" roundID = ").append(roundID)
                .append("  UUID = ").append(this.UUID)
                .append(" retryCount = ").append(retryCount)
                .append("  ").append(message == null ? "" : message);

        return builder.toString();
    }

    @Override
    public void validate() throws ActionOutdatedExeption {
        logEvent("ADD");
        // Here the UUID is added before super.validate, while revalidate adds it only after
        // super.revalidate returns.
        activeUuids.add(UUID);
        super.validate();
    }

    /**
     * The UUID is not removed here. Removal happens only in handleDataUpload and onCancel.
     */
    @Override
    public void onFinished() {
        logEvent("REMOVE");
        super.onFinished();
    }

    @Override
    public void revalidate() throws ActionOutdatedExeption {
        super.revalidate();
        activeUuids.add(UUID);
    }

    @Override
    public void onCancel() {
        activeUuids.remove(UUID);
        super.onCancel();
    }

    @Override
    public int getExpiry() {
        return 99998;
    }

    @Override
    @SneakyThrows
    public void execute2() {
        logEvent("START_EXECUTE");

        try {
            bleManager = BluetoothConnectorProvider.create(MelriRiaApplication.getInstance());
        } catch (BluetoothNotSupportException e) {
            throw new InvalidEventStateException("Cannot create Bluetooth manager", e);
        }

        MedallionDevice medallion = ActionRepository.find(event, MedallionDevice.class);
        // A missing or unbonded medallion ends the action with no next action and no exception.
        // Only the not-connected case schedules another attempt and throws.
        if(medallion == null) {
            Logger4.debug(logTag, buildLogMessage("onExecute()", " device not exists, skip action.  device = " + medallion));
            setNextAction(null);
            return;
        }
        if (!bleManager.isBonded(medallion.getBluetoothDevice())) {
            Logger4.debug(logTag, buildLogMessage("onExecute()", " device not bonded, skip action.  device = " + medallion));
            setNextAction(null);
            return;
        }
        if (!bleManager.isConnected(medallion.getBluetoothDevice())) {
            Logger4.debug(logTag, buildLogMessage("onExecute()", " device not connected, device = " + medallion));
            // The delayed copy of this action, 15 s ahead, is set before throwing so the retry
            // stays scheduled; this path leaves retryCount unchanged.
            setNextAction(new DelayedAction(this, new Date(System.currentTimeMillis() + dataSendTimeout)));
            throw new InvalidEventStateException(" Medallion not connected to phone. medallion MAC = " + event);
        }

        try {
            fileTransfer = bleManager.createFileTransfer(medallion.getDevice());
            btSocket = bleManager.createSocket(medallion.getDevice());
        } catch (BluetoothNotSupportException e) {
            throw new RuntimeException("Cannot create FileTransferBTSocket ", e);
        }

        Logger4.debug(logTag, buildLogMessage("onExecute()", " prepare for shot data download, device = " + medallion));

        // Each run gets a fresh buffer and subscription set; nothing from an earlier run is
        // reused.
        dataStream = new ByteArrayOutputStream();
        subscriptions = new CompositeDisposable();

        // createFuture is called before any subscription can reach handleTransferComplete, which
        // ends with runFuture.
        createFuture();
        checkDeviceBusy();
    }


    public final void checkDeviceBusy() {
        Logger4.debug(logTag, buildLogMessage("readBusyStatus()", " check is device is not busy"));
        // The busy-status read is sent only after the socket reports ACTIVE; other states are
        // ignored.
        subscriptions.add(
                btSocket.observeConnectionState()
                        .subscribe(state -> onReadyForBusyCheck(state))
        );
        subscriptions.add(
                btSocket.observeMessages(dataSendTimeout)
                        .subscribe(message -> onBusyStatusReceived(message), error -> onBusyStatusError(error))
        );
    }

    private void onReadyForBusyCheck(ConnectionState state) {
        if (state == ConnectionState.ACTIVE) {
            btSocket.send(new BluetoothMessage(BluetoothMessage.WriteCommandType.READ_MEDALLION_REMY_BUSY_STATUS));
        }
    }

    private void onBusyStatusError(Throwable error) {
        Logger4.exception(logTag, buildLogMessage("readBusyStatus()", "Receive error communicate"), error);
        // A communication error on the busy check is treated as an empty transfer, so
        // handleTransferComplete retries and the attempt counts against the limit.
        dataStream.reset();
        handleTransferComplete(false);
    }

    private void onBusyStatusReceived(BluetoothMessage message) {
        // The first reply byte decides the path. A 0 closes the command socket and hands over to
        // the file transfer; any other value takes the medallion-cancel path.
        if (message.getData()[0] == 0) {
            subscriptions.clear();
            btSocket.close();
            startDownload();
        } else {
            // Busy is passed as a medallion cancel. retryCount-- followed by the ++ in
            // handleRetry leaves the count unchanged, so busy replies never use up retries.
            Logger4.error(logTag, buildLogMessage("readBusyStatus()", "Server is busy try to get data later"));
            dataStream.reset();
            handleTransferComplete(true);
        }
    }

    public final void startDownload() {
        subscriptions.clear();
        subscriptions.add(
                fileTransfer.observeConnectionState()
                        .subscribe(state -> onBluetoothActive(state))
        );

        // A one-element array lets the error lambda set a flag that the doFinally lambda reads
        // later, because captured locals must be effectively final.
        final boolean[] wasCanceledByMedallion = new boolean[]{false};
        // doFinally runs after the message stream completes, fails or is disposed, so
        // handleTransferComplete runs for every outcome, after the error handler has set the flag.
        subscriptions.add(
                fileTransfer.observeMessages(dataSendTimeout)
                        .doFinally(() -> onTimeoutComplete(wasCanceledByMedallion))
                        .subscribe(message -> writeChunk(message), error -> onDownloadError(wasCanceledByMedallion, error))
        );
    }

    private void onBluetoothActive(ConnectionState state) {
        if (state == ConnectionState.ACTIVE) {
            // Requests the shot by tag ID and shot ID once the transfer link is ACTIVE; the shot
            // ID is narrowed to int.
            fileTransfer.send(DeviceMessage.buildShotDownload(null, shot.getTagId(), (int) shot.getShotId()));
        }
    }

    private void onDownloadError(boolean[] wasCanceledByMedallion, Throwable error) {
        // A medallion cancel only sets the flag, so the retry does not use up an attempt. Any
        // other error empties the buffer, so the size-0 branch retries and does use one up.
        if (error instanceof BluetoothCancelException) {
            wasCanceledByMedallion[0] = true;
        } else {
            Logger4.exception(logTag, buildLogMessage("onExecute()", "Receive error communicate"), error);
            dataStream.reset();
        }
    }

    private void onTimeoutComplete(boolean[] wasCanceledByMedallion) {
        handleTransferComplete(wasCanceledByMedallion[0]);
    }

    private void writeChunk(DeviceMessage message) throws IOException {
        // The chunk bytes sit in the second element of each payload pair and are appended in
        // arrival order.
        dataStream.write((byte[]) message.getPayload().second);
    }

    public final void handleTransferComplete(boolean wasCanceledByMedallion) {
        subscriptions.clear();
        Logger4.debug(logTag, buildLogMessage("handleShotDataTransferComplete()", "downloadedData.size() = " + dataStream.size() + "  wasCanceledByMedallion = " + wasCanceledByMedallion));

        // Clearing the next action first means that each branch below sets the only schedule.
        setNextAction(null);
        // Example: with retryCount 2, a cancel drops it to 1 and handleRetry raises it back to 2,
        // scheduling a retry 20 s later. Data with no cancel goes straight to handleDataUpload.
        if (wasCanceledByMedallion) {
            retryCount--;
            handleRetry();
        } else if (dataStream.size() == 0) {
            handleRetry();
        } else {
            handleDataUpload();
        }
        // runFuture is called only after one of the branches has chosen the next action.
        runFuture();
    }

    public final void handleDataUpload() {
        Logger4.debug(logTag, buildLogMessage("handleDataUpload()", "  data size = " + dataStream.size()));
        if (dataStream.size() > 0) {
            QueuedRequest data = parseSensorData(dataStream.toByteArray());
            setNextAction(null);
            if (data == null) {
                Logger4.warn(logTag, buildLogMessage("handleDataUpload()", "Cannot convert sensor data, skip it."));
                Toaster.showWarningText("Cannot convert sensor data, skip it.", Toast.LENGTH_SHORT);
            } else {
                // An upload is queued only when the CSV part is non-empty. The header JSON is
                // first and the CSV is second, sent as bytes, so a header without samples is
                // skipped with a warning.
                if (data.second != null && ((String) data.second).length() != 0) {
                    setNextAction(new ShotDataUpload((String) data.first, userID, deviceID, userName, ((String) data.second).getBytes(), true, shot.getDate()));
                } else {

                    Logger4.warn(logTag, buildLogMessage("handleDataUpload()", "Sensor data is empty, skip it."));
                    Toaster.showWarningText("Sensor data is empty, skip it.", Toast.LENGTH_SHORT);
                }
            }
        } else {
            Logger4.error(logTag, buildLogMessage("handleDataUpload()", " No sensor data Collected, SKIP uploading"));
            Toaster.showErrorText("No sensor data Collected, SKIP uploading.", Toast.LENGTH_SHORT);
        }
        // On every path through this method, including the no-data and parse-failure ones, the
        // UUID is removed and the buffer is emptied.
        activeUuids.remove(UUID);
        logEvent("DISMISS");
        dataStream.reset();
    }

    public final void handleRetry() {
        Logger4.debug(logTag, buildLogMessage("handleRetry()", ""));
        retryCount++;
        dataStream.reset();

        // retryCount values 1, 2 and 3 schedule a retry. The fourth failure reaches 4 and falls
        // through to the else branch.
        if (retryCount < maxRetryCount) {
            Logger4.warn(logTag, buildLogMessage("handleRetry()", "Cannot collect shot data, retry it, retry count = " + retryCount));
            setNextAction(
                    new DelayedAction(
                            this,
                            new Date(System.currentTimeMillis() + retryCount * retryDelay)));
        } else {
            // The stream was reset above, so handleDataUpload always takes its "no sensor data"
            // branch here. The counter restarts at 0.
            Logger4.warn(logTag, buildLogMessage("handleRetry()", "Cannot collect shot data, retry count exceeded, skip uploading"));
            retryCount = 0;
            handleDataUpload();
        }
    }

    @Override
    public void proceedToNext(Throwable error) {
        subscriptions.clear();

        // Both links are closed and nulled so a later execute2 builds new ones. The caught error
        // is not passed on; super always receives null.
        if (fileTransfer != null)
            fileTransfer.close();
        fileTransfer = null;

        if (btSocket != null)
            btSocket.close();
        btSocket = null;
        logEvent("STOP_EXECUTE");

        super.proceedToNext(null);
    }

    public static String joinValues(String[] arr, String delimiter) {

        return String.join(delimiter, arr);
    }

    public static BigDecimal readScaledValue(byte[] buffer, int offset, BigDecimal scale) {
        // Reads a signed 16-bit value and scales it exactly with BigDecimal; for example, raw 4096
        // at accelerometer scale 0.000244 gives 0.999424.
        long uncorrectedValue = TagCodec.readInt16(offset, buffer);
        BigDecimal moving = new BigDecimal(uncorrectedValue);
        return moving.multiply(scale);
    }

    /**
     * The three axes are consecutive 16-bit values at index, index + 2 and index + 4, spanning 6
     * bytes. toPlainString keeps exponent notation out of the CSV.
     */
    public static String[] readAccelVector(byte[] data, int index, BigDecimal scale) {
        BigDecimal result = readScaledValue(data, index, scale);
        BigDecimal result1 = readScaledValue(data, index + 2, scale);
        BigDecimal result2 = readScaledValue(data, index + 4, scale);
        return new String[]{result.toPlainString(), result1.toPlainString(), result2.toPlainString()};
    }

    /**
     * Same 6-byte, three-axis layout as the accelerometer, read with the gyroscope scale.
     */
    public static String[] readGyroVector(byte[] data, int index, BigDecimal scale) {
        BigDecimal result = readScaledValue(data, index, scale);
        BigDecimal result1 = readScaledValue(data, index + 2, scale);
        BigDecimal result2 = readScaledValue(data, index + 4, scale);
        return new String[]{result.toPlainString(), result1.toPlainString(), result2.toPlainString()};
    }

    public static String[] readMagVector(byte[] data, int index, BigDecimal scale) {
        BigDecimal result = readScaledValue(data, index, scale);
        BigDecimal result1 = readScaledValue(data, index + 2, scale);
        BigDecimal result2 = readScaledValue(data, index + 4, scale);
        return new String[]{result.toPlainString(), result1.toPlainString(), result2.toPlainString()};
    }

    public static JSONObject buildHeaderJson(CoordinateUtil shot, long userID, long roundID, long userEquipmentID, long equipmentSubtypeID, String tagID, byte[] headerData) throws JSONException {
        JSONObject result = ShotDataUpload.buildShotJson(shot, userID, roundID, userEquipmentID, equipmentSubtypeID, tagID);
        // Headers under 32 bytes keep only the base shot fields. parseSensorData returns before
        // reading scales for any input under 36 bytes, so the missing keys are never read.
        if (headerData == null || headerData.length < 32) {
            return result;
        }
        // Header layout: 32-bit values at offsets 0, 4, 9, 13, 17 and 21, single bytes at 8 and 25
        // to 27, and the size at 28.
        result.put("algo_version", TagCodec.readUInt32(0, headerData));
        result.put("firmware_version", TagCodec.readUInt32(4, headerData));
        result.put("recording_format", headerData[8]);
        result.put("odr", TagCodec.readUInt32(9, headerData));
        result.put("start", TagCodec.readUInt32(13, headerData));
        result.put("stop", TagCodec.readUInt32(17, headerData));
        result.put("shot_time", TagCodec.readUInt32(21, headerData));
        result.put("acc_scale", headerData[25]);
        result.put("mag_scale", headerData[26]);
        // Only the gyroscope byte is masked to 0..255, so 0xFF arrives as 255 and matches that
        // case in parseSensorData. The accelerometer and magnetometer bytes stay signed, so values
        // of 0x80 and above become negative and fail their switches.
        result.put("gyro_scale", headerData[27] & 0xff);
        result.put("size", TagCodec.readSize(28, headerData));
        return result;
    }

    public static String buildCsv(byte[] data, int offset, int length, boolean isMqFormat, long start, int rate, BigDecimal accScale, BigDecimal magScale, BigDecimal gyroScale) {
        // Input too short for the stated payload gives an empty CSV, which handleDataUpload treats
        // as empty sensor data.
        if (data == null || data.length < offset + length) {
            return "";
        }
        // An ODR of 0 falls back to 200. The interval is integer milliseconds, so 200 gives 5 ms
        // and 3 would give 333 ms.
        if (rate == 0) {
            rate = 200;
        }
        long interval = 1000 / rate;
        StringBuilder csv = new StringBuilder();
        csv.append("time,ax,ay,az,wx,wy,wz,mx,my,mz");
        csv.append("\n");
        int end = offset + length;
        int blockStart = offset;
        while (blockStart < end) {
            // In MQ format blocks are 54 bytes: four samples, then one 6-byte magnetometer vector
            // at +48 that is appended to all four rows. Otherwise blocks are 48 bytes, and rows
            // carry no magnetometer values even though the column header lists them.
            String magStr = "";
            if (isMqFormat) {
                String[] mag = readMagVector(data, blockStart + 48, magScale);
                magStr = "," + joinValues(mag, ",");
            }

            // Each block holds four samples of 12 bytes: accelerometer then gyroscope.
            for (int i = 0; i < 48; i += 12) {
                // A newline goes before every row except the very first, so the CSV has no
                // trailing newline.
                if (blockStart != offset || i != 0) {
                    csv.append("\n");
                }

                csv.append(start);
                // Example: start 1000 at 200 Hz stamps the first block's rows 1000, 1005, 1010 and
                // 1015, and the next block starts at 1020.
                start += interval;
                csv.append(",");
                int index = blockStart + i;
                String[] acc = readAccelVector(data, index, accScale);

                csv.append(joinValues(acc, ","));
                csv.append(",");
                String[] gyro = readGyroVector(data, index + 6, gyroScale);
                csv.append(joinValues(gyro, ","));
                csv.append(magStr);
            }
            if (isMqFormat) {
                blockStart += 54;
                continue;
            }
            blockStart += 48;
        }
        return csv.toString();
    }


    public final QueuedRequest parseSensorData(byte[] data) {
        // The whole buffer is passed as the header; buildHeaderJson reads only fixed offsets from
        // its front.
        byte[] header = data;
        try {
            JSONObject dataJson = buildHeaderJson(shot, userID, roundID, userEquipmentID, equipmentSubtypeID, shot.getTagCode(), header);
            if (dataJson == null) {
                Logger4.debug(logTag, "Cannot parse header. raw header = " + TagCodec.toHex(data, 0, 36));
                return null;
            }
            // A header with no room for samples still yields a request, but its empty CSV makes
            // handleDataUpload skip it.
            if (data == null || data.length < 36) {
                return new QueuedRequest(dataJson.toString(), "");
            }

            BigDecimal accScale = BigDecimal.ONE;
            // Each known scale code maps to a fixed multiplier. Any other code drops the whole
            // shot by returning null.
            switch (dataJson.getInt("acc_scale")) {
                case 0:
                    accScale = new BigDecimal("0.000244");
                    break;
                case 1:
                    accScale = new BigDecimal("0.000488");
                    break;
                case 2:
                    accScale = new BigDecimal("0.000976");
                    break;
                default:
                    Logger4.error(logTag, buildLogMessage("prepareDataForUpload()", "Parse sensor data fail accelerometer scale type is invalid " + dataJson.getInt("acc_scale") + " \n header = " + TagCodec.toHexDump(data, 0, 36, true)));
                    return null;
            }

            BigDecimal gyroScale = BigDecimal.ONE;
            switch (dataJson.getInt("gyro_scale")) {
                case 0:
                    gyroScale = new BigDecimal("0.0625");
                    break;
                case 1:
                    gyroScale = new BigDecimal("0.03125");
                    break;
                case 2:
                    gyroScale = new BigDecimal("0.015625");
                    break;
                case 3:
                    gyroScale = new BigDecimal("0.0078125");
                    break;
                case 255:
                    gyroScale = new BigDecimal("0.125");
                    break;
                default:
                    Logger4.error(logTag, buildLogMessage("prepareDataForUpload()", "Parse sensor data fail gyroscope scale type is invalid " + dataJson.getInt("gyro_scale") + " \n header = " + TagCodec.toHexDump(data, 0, 36, true)));
                    return null;
            }
            BigDecimal magScale = BigDecimal.ONE;
            // Only code 0 is accepted for the magnetometer, even in the 48-byte format where no
            // magnetometer values are read.
            switch (dataJson.getInt("mag_scale")) {
                case 0:
                    magScale = new BigDecimal("0.1");
                    break;
                default:
                    Logger4.debug(logTag, buildLogMessage("prepareDataForUpload()", "Parse sensor data fail Magnetometer scale type is invalid " + dataJson.getInt("mag_scale") + " \n header = " + TagCodec.toHexDump(data, 0, 36, true)));
                    return null;
            }
            int payloadSize = dataJson.getInt("size");
            // The sample payload starts after the 36-byte header, so size may not exceed the
            // length minus 36; for example, 140 bytes of data allow up to 104.
            if (payloadSize > data.length - 36) {
                Logger4.error(logTag, buildLogMessage("prepareDataForUpload()", "Cannot parse sensor data received data is invalid expect " + (30 + dataJson.getInt("size")) + " bytes, but received " + data.length));
                return null;
            }
            // recording_format 0 selects the 54-byte block layout in buildCsv, and start and odr
            // set the row timestamps.
            String csvData = buildCsv(data, 36, payloadSize, dataJson.getInt("recording_format") == 0, dataJson.getLong("start"), dataJson.getInt("odr"), accScale, magScale, gyroScale);

            // The bytes after the sample payload, from offset 36 + size, go to ClipRequestBuilder
            // with the tag for this shot's variant.
            ClipRequestBuilder.tryBuildClipRequest(data, 36 + payloadSize, DeviceTags.findTagOfVariant(shot.getVariant(), shot.getTagId()));
            // The scale codes and size are removed before the header goes into the request; every
            // other header field stays in the JSON.
            dataJson.remove("acc_scale");
            dataJson.remove("gyro_scale");
            dataJson.remove("mag_scale");
            dataJson.remove("size");
            return new QueuedRequest(dataJson.toString(), csvData);
        } catch (JSONException ex) {
            Logger4.exception(logTag, "Cannot parse data", ex);
            return null;
        }
    }
}
