/*
 * Drives a live tagging round between a paired Bluetooth device, the tagging screen and a server
 * data stream. Device replies enter through dispatchCommand, which routes each command type to a
 * handler. Round-status replies either show the device's GPS state and position or start a file
 * offload. A finished offload leads to a data-stream creation request, a chunk upload or, when
 * offline, a local decode of the downloaded file. Two self-rescheduling timers on a TaskScheduler
 * keep polling the device and uploading, and a single-thread executor runs the upload and decode
 * work. decodeOffset, dataStream and several flags are shared by the handlers, timers and executor
 * tasks, and endingRound steers most paths toward closing the data stream and ending the round.
 */
package unnamed;

import android.location.Location;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.data.model.DataStream;
import org.melriria.game.data.model.RoundMaster;
import org.melriria.game.ui.TaggingActivity;
import org.json.JSONObject;

public class TagRoundController {
    /**
     * Used as the log tag, as the tag whose pending requests stopAll cancels, and as the name
     * passed to UboxGpsTask's base class.
     */
    private static final String TAG = AppUtils.getClassName(TagRoundController.class);
    /**
     * Holds the delayed and repeating tasks; the timers below reschedule themselves through it,
     * and cancelling then scheduling the same task restarts its delay.
     */
    private final TaskScheduler taskScheduler = new TaskScheduler();
    private final TaggingActivity taggingActivity;
    private final RoundSessionManager roundSession;
    /**
     * A single worker thread, so ChunkUploaderTask and DecodeTask never overlap and queued tasks
     * run in the order they were submitted; both read and move decodeOffset.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final ChunkUploaderTimer chunkUploaderTimer = new ChunkUploaderTimer();
    private final FileOffloadTimer fileOffloadTimer = new FileOffloadTimer();
    private final SyncProgressTask syncProgressTask = new SyncProgressTask();
    private final RoundTimeoutTask roundTimeoutTask = new RoundTimeoutTask();
    /**
     * Set from outside this class. While true, RoundTimeoutTask stops re-sending round queries,
     * offloads start regardless of spacing, and a finished upload closes the data stream.
     */
    public boolean endingRound = false;
    public boolean initialized = false;
    /**
     * The last server state that led to starting the play-golf service. Its round_update_timestamp
     * is compared with each new server reply to decide whether to start the service again.
     */
    private DataStream lastStream = new DataStream();
    /**
     * The current server data stream. An id of 0 means none exists yet, which sends
     * ChunkUploaderTask to callPartialUpload.
     */
    private DataStream dataStream = new DataStream();
    /**
     * The byte position in the local device file up to which tags have been decoded. Decoding
     * reads from here and then moves it to the file size.
     */
    private long decodeOffset = 0;
    /**
     * The tag count from the last round reply. It is -1 before any reply and reset to 0 after each
     * decode; a value of 1 or more forces the next offload.
     */
    private long tagCount = -1;
    /**
     * True once the GPS-connected toast has been shown. It is cleared whenever the device reports
     * it is waiting for GPS, so the next fix is announced again.
     */
    private boolean gpsFixed = false;
    /**
     * Set after the play-golf service is started for the stream's round. While set, the service
     * starts again only when a newer server timestamp produces a match.
     */
    private boolean walleRound = false;
    /**
     * The time of the last finished file download. parseLocationFromRoundCommand requests another
     * offload once 30000 ms have passed since then.
     */
    private long lastCheckTime = 0;
    /**
     * True from sending a file-read command until the download ends or an INFO or TAG_NOTIFY reply
     * arrives; FileOffloadTimer sends no round query while it is set.
     */
    private boolean sendingFileCommand = false;
    /**
     * The offset reached by the last DecodeTask, used to resume when decodeOffset has been reset
     * to 0.
     */
    private long processedSize = 0;

    public TagRoundController(TaggingActivity activity) {
        this.taggingActivity = activity;
        this.roundSession = activity.getGameDataManager();
    }

    /**
     * Casts each successful reply to JSONObject before passing it on, so the request must return a
     * JSON object body.
     */
    private com.android.volley.Response.Listener<Object> createResponseListener() {
        return response -> {
            onPartialUploadResponse((JSONObject) response);
        };
    }

    private com.android.volley.Response.ErrorListener createErrorListener() {
        return error -> onPartialUploadError(error);
    }

    /**
     * Failures of the data-stream request are only logged; no retry is scheduled here.
     */
    public static void onPartialUploadError(VolleyError error) {
        Logger4.log("PartialUploadError:", error.toString());
    }

    /**
     * Handles the server's reply to the creation request made in callPartialUpload.
     */
    private void onPartialUploadResponse(JSONObject response) {
        Logger4.log("PartialUploadResponse:", response.toString());
        // Replaces the current stream with the parsed reply, so the next chunk upload uses the new
        // id.
        dataStream = JsonUtils.fromJson(response.toString(), DataStream.class);
        BluetoothDeviceUtil.DeviceInfo deviceInfo = BluetoothDeviceUtil.getDeviceInfo();

        if (dataStream != null && deviceInfo != null && taggingActivity != null) {
            // Stores the new stream id under the file name, play-golf round id and device name;
            // callPartialUpload checks this store before creating another stream.
            roundSession.saveDataStreamIdAsync(taggingActivity.currentFileName, dataStream.id,
                    roundSession.getPlayGolfRoundId() + "", deviceInfo.deviceName);
        }

        if (taggingActivity != null && dataStream != null) {
            taggingActivity.trackEvent("LIVE ROUND", "DATA STREAM STARTED", "rid:" + dataStream.round_id + "::uid" + roundSession.getUserId());
        }

        RoundMaster master = roundSession.getRoundMaster();

        if (master != null && dataStream != null) {
            master.setData_stream_id(dataStream.id);
            master.setFile_name(dataStream.device_filename);

            // The stream's round id replaces the master's only when both are already non-zero; the
            // master is then marked as played and in walle mode.
            if (dataStream.round_id != 0 && master.getRoundId() != 0) {
                master.setRound_id(dataStream.round_id);
                master.setPlayed(true);
                master.setWalle(true);
                roundSession.walleMode = true;
            }

            BluetoothDeviceUtil.DeviceInfo deviceInfo1 = BluetoothDeviceUtil.getDeviceInfo();

            if (deviceInfo1 != null) {
                master.setDevice_identifier(deviceInfo1.deviceName);
                master.setDevice_firmware_version_number(deviceInfo1.firmwareVersion);
                master.setDevice_hardware_revision_number(deviceInfo1.hardwareRevision);
            }

            // The master is saved once after all changes, whether or not device info was
            // available.
            roundSession.saveRoundMasterForUser(master, roundSession.getUserId());
        }

        Logger4.log("dataStream", String.valueOf(dataStream));
        // Restarts the repeating uploader with a delay of 500, replacing any pending run.
        scheduleChunkUpload(500);
    }

    /**
     * Command types not listed here are ignored.
     */
    public void dispatchCommand(HashMap<String, String[]> dataValue, BluetoothDeviceUtil.CommandType command) {
        switch (command) {
            case ROUND_COMMAND:
                handleRoundCommand(dataValue);
                break;
            case FILE_DOWNLOAD:
                handleFileDownload(dataValue);
                break;
            case TAG_FOUND:
                onDeviceHasTagFound(dataValue);
                break;
            case INFO:
                handleInfoCommand(dataValue);
                break;
            case TAG_NOTIFY:
                handleTagNotify(dataValue);
                break;
            case FIRMWARE_UPDATE:
                handleFirmwareUpdate(dataValue);
                break;
            case ROUND_FILE_CHANGED:
                handleRoundFileChanged(dataValue);
                break;
            case AGPS_UPDATE:
                handleAgpsUpdate(dataValue);
                break;
        }
    }

    /**
     * File-change notices are only logged.
     */
    private void handleRoundFileChanged(HashMap<String, String[]> dataValue) {
        Logger4.log(TAG, "file changed");
    }

    private void handleInfoCommand(HashMap<String, String[]> dataValue) {
        Logger4.log("removing InfoCommand Callbacks", taggingActivity.getScreenName());
        // The device answered, so the pending connection timeout on the screen's handler is
        // removed before the sync state is reset.
        taggingActivity.handler.removeCallbacks(taggingActivity.timeoutRunnable);
        taggingActivity.showToast("LIVE Device Connected", MessageType.SUCCESS, true);
        taggingActivity.liveDeviceSyncing = false;
        sendingFileCommand = false;
        // Clearing the last command and the received buffer means the reply to the next send is
        // read into an empty buffer.
        taggingActivity.getTagContext().setLastCommand("");
        taggingActivity.receivedData = "";
        Logger4.log("totalBytesReceived", taggingActivity.totalBytesReceived + "");
        // Turns tag notifications on, then records the device info from the values under
        // AMT,INFO,0. callPartialUpload sends no creation request until this info is set.
        taggingActivity.sendCommand("AMT,TAGNOTIFY,1");
        BluetoothDeviceUtil.setDeviceInfo(new BluetoothDeviceUtil.DeviceInfo(dataValue.get("AMT,INFO,0")));
    }

    private void handleFileDownload(HashMap<String, String[]> dataValue) {
        // Expects an AMT,FLRCK entry in the map. Any first value other than done leaves all state
        // unchanged.
        if (dataValue.get("AMT,FLRCK")[0] != null && dataValue.get("AMT,FLRCK")[0].equals("done")) {
            // Cancelling the progress task keeps it from appearing if the transfer ended within
            // its 2*1000 delay; the indicator is hidden either way.
            taskScheduler.cancel(syncProgressTask);
            Logger4.log(TAG, "HIDE SYNC PROGRESS");
            hideSyncProgress();
            taggingActivity.getTagContext().setLastCommand("");
            taggingActivity.receivedData = "";
            Logger4.log("totalBytesReceived", taggingActivity.totalBytesReceived + "");
            // Records when the download ended, for the 30000 ms offload spacing in
            // parseLocationFromRoundCommand.
            lastCheckTime = System.currentTimeMillis();
            taggingActivity.totalBytesReceived = 0;
            sendingFileCommand = false;

            // There are three routes. When online and waiting for the first offload, the data
            // stream is created or resumed. When offline, the file is decoded on the executor.
            // When online otherwise, the uploader restarts with a delay of 1.
            if (taggingActivity.awaitingFileOffload && NetworkUtils.isConnected()) {
                callPartialUpload();
            } else if (!NetworkUtils.isConnected()) {
                executor.execute(new DecodeTask());
            } else {
                scheduleChunkUpload(1);
            }

            // When the round is being ended, the device is switched to client mode and the final
            // upload is queued. Without a network, ending is cancelled and the user is told to
            // reconnect.
            if (endingRound) {
                taggingActivity.getTagContext().setLastCommand("");
                taggingActivity.receivedData = "";
                Logger4.log(TAG, "--- set device in client mode ---");
                taggingActivity.sendCommand("AMT,BTCLIENT,1");
                Logger4.log("totalBytesReceived", taggingActivity.totalBytesReceived + "");

                if (NetworkUtils.isConnected()) {
                    scheduleChunkUpload(1);
                } else {
                    Logger4.log(TAG, "No Internet Cannot able to end round");
                    taggingActivity.dismissDialog();
                    endingRound = false;
                    DialogHelper.showSimpleError(taggingActivity, "No Internet Connection.", "Connect to a better Internet connection before ending a round.");
                }
            }
        }
    }

    public DataStream getDataStream() {
        return dataStream;
    }

    /**
     * Edit mode is set by handleAgpsUpdate in this class while a file is pushed to the device. In
     * that case, instead of offloading, polling resumes after 10*1000 with a round query and its
     * retry.
     */
    private void onDeviceHasTagFound(HashMap<String, String[]> dataValue) {
        Logger4.log(TAG, "OnDeviceHasTagFound");

        if (taggingActivity.isEditMode()) {
            taggingActivity.setEditMode(false);
            taggingActivity.totalBytesReceived = 0;
            sendingFileCommand = false;

            taskScheduler.schedule(new TaskScheduler.ScheduledTask() {
                @Override
                public int getTaskId() {
                    return 501493527;
                }

                @Override
                public void run() {
                    taggingActivity.getTagContext().setLastCommand("");
                    taggingActivity.receivedData = "";
                    Logger4.log("totalBytesReceived", taggingActivity.totalBytesReceived + "");
                    taggingActivity.sendCommand("AMT,ROUND,2");
                    // Arms the retry that re-sends the round query unless a round reply cancels it
                    // first.
                    taskScheduler.schedule(roundTimeoutTask, 10 * 1000);
                }
            }, 10 * 1000);
        } else {
            // Not in edit mode: restarts the offload timer with a delay of 1 so the device is
            // queried soon.
            scheduleFileOffload(1);
        }
    }

    private void handleAgpsUpdate(HashMap<String, String[]> dataValue) {
        // A value of success sends the local AGPS.txt file to the device and enters edit mode,
        // which pauses FileOffloadTimer and RoundTimeoutTask. A value of send marks the transfer
        // as finished, and the code then waits for a TAG_FOUND reply.
        if (dataValue.containsKey("AMT,FLW,AGPS") && dataValue.get("AMT,FLW,AGPS")[0].equals("success")) {
            taggingActivity.totalBytesReceived = 0;
            Logger4.log(TAG, "ON_AGPS_UPDATE_COMMAND_SENDING");

            final File downloadsFolder = new File(StorageUtils.getExternalFilesDir(MelriRiaApplication.getInstance()), "AGPS.txt");
            taggingActivity.sendCommandToPairedDevice("AMT,FLW,AGPS", downloadsFolder.getAbsolutePath());
            taggingActivity.setEditMode(true);
        } else if (dataValue.containsKey("AMT,FLW,AGPS") && dataValue.get("AMT,FLW,AGPS")[0].equals("send")) {
            Logger4.log(TAG, "ON_AGPS_UPDATE_COMMAND_SEND_COMPLETE");
            Logger4.log(TAG, "WAITING FOR OnDeviceHasTagFound");
            taggingActivity.totalBytesReceived = 0;
        }
    }

    private void handleFirmwareUpdate(HashMap<String, String[]> dataValue) {
        // A success with a stored firmware path sends that file once and clears the path, so the
        // next success finishes the update. Any other reply dismisses the dialog and reports
        // failure.
        if (dataValue.containsKey("AMT,FLFW") && dataValue.get("AMT,FLFW")[0].equals("success")) {
            if (!TextUtils.isEmpty(taggingActivity.firmwarePath)) {
                taggingActivity.getTagContext().setLastCommand("AMT,FLFW");
                String firmwareCommand = taggingActivity.firmwarePath;
                taggingActivity.firmwarePath = "";
                taggingActivity.deviceHelper.sendFirmware(firmwareCommand, "AMT,FLFW");
            } else {
                taggingActivity.deviceHelper.finishFirmwareUpdate();
            }
        } else {
            GameUploadUtil.dismissDialog();
            taggingActivity.showToast("Failed Updating Firmware", MessageType.ERROR, false);
        }
    }

    /**
     * Stops network requests under TAG, both repeating timers and the round-query retry. A failure
     * while cancelling the retry is logged.
     */
    public void stopAll() {
        RequestQueue2.getInstance().cancelAll(TAG);
        stopTimers();

        try {
            taskScheduler.cancel(roundTimeoutTask);
        } catch (Exception e) {
            Logger4.error(TAG, ":Handled - onDestroy:" + e, e);
        }
    }

    /** Ends the executor's thread once the screen is gone. */
    public void release() {
        // Queued tasks still run, but later submissions to the executor are rejected;
        // ChunkUploaderTimer catches and logs that rejection.
        executor.shutdown();
    }

    /**
     * Handles a round-status reply. Its value array holds the device file name first, followed by
     * fields read by parseLocationFromRoundCommand. File 1, or a time of 0, is handled as waiting
     * for GPS; file 2 asks for play mode; anything else is a position report.
     */
    private void handleRoundCommand(HashMap<String, String[]> dataValue) {
        // Any round reply cancels the pending retry; the waiting branch below schedules its own
        // follow-up query.
        taskScheduler.cancel(roundTimeoutTask);
        HashMap<String, String[]> result = dataValue;
        String[] content = null;
        if (result != null) {
            content = result.get("AMT,ROUND,2");
        }
        long time = 0;
        String file = "";
        if (content != null && content.length > 0) {
            file = result.get("AMT,ROUND,2")[0];
            if (content.length > 1 && content[1] != null) {
                try {
                    // Only the digits before the first comma of the second value are parsed: for
                    // example, 2048,4807.038 gives 2048. On failure, time stays 0 and the whole
                    // map is logged.
                    time = Long.parseLong(content[1].split(",")[0]);
                } catch (Exception e) {
                    StringBuilder buffer = new StringBuilder();
                    int i = 0;

                    for (String key : result.keySet()) {
                        String[] command = result.get(key);
                        buffer.append("(").append(i).append(")").append("Key: ").append(key)
                                .append(":::").append("Value: ").append(Arrays.toString(command)).append("\n");
                        i++;
                    }

                    Logger4.debug(TAG, "onRoundCommandMessageReceived(result):\n" + buffer.toString());
                    Logger4.error(TAG, ":Handled - onRoundCommandMessageReceived:" + e, e);
                }
            }

            // Tracing the two tests: file 2 only shows the play-mode toast. File 1, or a time of 0
            // with any other file, takes the GPS-waiting path. Every other reply is a position
            // report.
            if ("1".equals(file) || "2".equals(file) || time == 0) {
                if (!file.contentEquals("1") && ("1".equals(file) || "2".equals(file) || time != 0)) {
                    if (file.contentEquals("2")) {
                        taggingActivity.showToast("Please Enable Play mode on Device", MessageType.ERROR, false);
                    }
                } else {
                    boolean waitingForUboxGps = false;

                    // liveDeviceSyncing is set at the end of this path, so the banner, the rename
                    // and the AGPS request happen once per waiting period; it is cleared when GPS
                    // is fixed or INFO arrives.
                    if (!taggingActivity.liveDeviceSyncing) {
                        Logger4.log(TAG, "----- LIVE GPS IS NOT FIXED -----");
                        Logger4.log(TAG, "Showing toast banner for GPS is not fixed");
                        CroutonConfiguration.ConfigBuilder configBuilder = new CroutonConfiguration.ConfigBuilder();
                        configBuilder.setDurationMillis(-1);
                        ErrorInfo errorInfo = new ErrorInfo.Builder()
                                .setConfiguration(configBuilder.build())
                                .setBackgroundColorValue(-48060)
                                .build();
                        taggingActivity.showToast("Waiting for LIVE GPS. Tagging disabled.", errorInfo, false);
                        taggingActivity.toggleLocation(false);
                        RoundMaster master = roundSession.getRoundMaster();

                        // If this round already has a stream and file name, the device is told to
                        // use that file name so its file matches the one the stream was created
                        // for.
                        if (master != null && master.getData_stream_id() != 0 && !TextUtils.isEmpty(master.getFile_name())) {
                            Logger4.log(TAG, "----- CHANGE FILE NAME ON DEVICE -----");
                            Logger4.log(TAG, "Device Filename( ) to Round Filename(" + master.getFile_name() + ")");
                            taggingActivity.sendCommand("AMT,ROUND,FILE," + master.getFile_name());
                        }

                        try {
                            if (BluetoothDeviceUtil.getDeviceInfo() != null && !TextUtils.isEmpty(BluetoothDeviceUtil.getDeviceInfo().firmwareVersion)) {
                                // newer firmware gets AGPS aiding data when no data stream exists yet
                                if (compareVersions(BluetoothDeviceUtil.getDeviceInfo().firmwareVersion, "7.0.2.18") > 0
                                        && (dataStream == null || dataStream.id == 0)) {
                                    if (NetworkUtils.isConnected()) {
                                        // Set before the asynchronous location request so the
                                        // 10*1000 re-query below is skipped. UboxGpsTask schedules
                                        // that re-query itself when aiding fails, while onFailure
                                        // here only logs.
                                        waitingForUboxGps = true;
                                        LocationUpdates.requestLastLocationUi(taggingActivity, new LocationUpdates.LocationListener() {
                                            @Override
                                            public void onLocation(Location location) {
                                                final LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
                                                // Hands the phone's last known position to
                                                // UboxGpsTask.
                                                new UboxGpsTask().execute(loc);
                                            }

                                            @Override
                                            public void onFailure(Exception e) {
                                                Logger4.error(TAG, "onRoundCommandMessageReceived.onFailure:" + e, e);
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // compareVersions throws on a non-numeric differing segment; that
                            // failure, like any other here, only skips the aiding request.
                            Logger4.debug(TAG, "onRoundCommandMessageReceived:error" + e.getMessage());
                        }
                    }

                    Logger4.debug(TAG, endingRound + " " + TextUtils.isEmpty(taggingActivity.currentFileName));
                    // The else branch is reached only when the round is ending and neither the
                    // screen nor the tag context has a file name: with nothing to upload, the
                    // round ends unsigned and the device is turned off. Ending with a tag-context
                    // file name restarts the offload instead.
                    if (!endingRound || !TextUtils.isEmpty(taggingActivity.currentFileName) || !TextUtils.isEmpty(taggingActivity.getTagContext().getFileName())) {
                        if (endingRound && !TextUtils.isEmpty(taggingActivity.getTagContext().getFileName())) {
                            scheduleFileOffload(1);
                        }
                    } else {
                        if (roundSession != null && dataStream != null) {
                            taggingActivity.trackEvent("LIVE ROUND", " END WITHOUT SIGN", "rid(" + roundSession.getRoundId() + ")::uid(" + roundSession.getUserId() + ")::drid(" + dataStream.round_id + ")");
                        }

                        taggingActivity.trackEvent("GAME GOLF", "END ROUND", "NO FILE AVAILABLE");
                        taggingActivity.turnOffDevice();
                        taggingActivity.endRoundWithoutSigning(R.id.txt_dialog_sign_skip);
                    }

                    // Marks the waiting state so the next waiting reply skips the banner, and
                    // clears gpsFixed so the next position reply shows the connected toast.
                    taggingActivity.liveDeviceSyncing = true;
                    gpsFixed = false;

                    // Without a pending AGPS request, the device is queried again after 10*1000.
                    if (!waitingForUboxGps) {
                        taskScheduler.schedule(new TaskScheduler.ScheduledTask() {
                            @Override
                            public int getTaskId() {
                                return 343139015;
                            }

                            @Override
                            public void run() {
                                taggingActivity.getTagContext().setLastCommand("");
                                taggingActivity.receivedData = "";
                                Logger4.log("totalBytesReceived", taggingActivity.totalBytesReceived + "");
                                taggingActivity.sendCommand("AMT,ROUND,2");
                                taskScheduler.schedule(roundTimeoutTask, 10 * 1000);
                            }
                        }, 10 * 1000);
                    }
                }
            } else {
                // On the first position after waiting, the fix is announced once and the waiting
                // flag is cleared.
                if (!gpsFixed) {
                    gpsFixed = true;
                    taggingActivity.liveDeviceSyncing = false;
                    taggingActivity.showToast("LIVE GPS connected", MessageType.SUCCESS, true);
                    Logger4.log(TAG, "-----  LIVE GPS GOT FIXED -----");
                    Logger4.log(TAG, "Removed toast banner for GPS is not fixed");
                }

                RoundMaster master = roundSession.getRoundMaster();

                // With no stream yet, every position is shown and may start an offload.
                if (master == null || master.getData_stream_id() == 0) {
                    try {
                        LatLng latLng = parseLocationFromRoundCommand(result, file, time);
                        taggingActivity.updateUserLocation(MapUtil.toLocation(latLng, "DEVICE"), "DEVICE", "");
                    } catch (Exception e) {
                        Logger4.debug(TAG, "not sure which command");
                        Logger4.error(TAG, ":Handled - onRoundCommandMessageReceived:" + e, e);
                    }
                } else if (!TextUtils.isEmpty(master.getFile_name()) && master.getFile_name().equals(file)) {
                    try {
                        LatLng latLng = parseLocationFromRoundCommand(result, file, time);
                        taggingActivity.updateUserLocation(MapUtil.toLocation(latLng, "DEVICE"), "DEVICE", "");
                    } catch (Exception e) {
                        Logger4.debug(TAG, "not sure which command");
                        Logger4.error(TAG, ":Handled - onRoundCommandMessageReceived:" + e, e);
                    }
                } else if (TextUtils.isEmpty(master.getFile_name()) || TextUtils.isEmpty(file)) {
                    if (TextUtils.isEmpty(master.getFile_name()) && !NetworkUtils.isConnected()) {
                        decodeOffset = 0;
                    }
                } else {
                    // If the names differ, the device is asked to switch to the round's file and
                    // this reply's position is not used.
                    Logger4.log(TAG, "----- CHANGE FILE NAME ON DEVICE -----");
                    Logger4.log(TAG, "Device Filename(" + file + ") to Round Filename(" + master.getFile_name() + ")");
                    taggingActivity.sendCommand("AMT,ROUND,FILE," + master.getFile_name());
                }
            }
        } else {
            Logger4.log(TAG, "not sure which command");
        }
    }

    /**
     * Restarts the offload timer with the delay passed unchanged to the scheduler; clearing
     * totalBytesReceived lets its first run pass the idle check.
     */
    public void scheduleFileOffload(long delayInMinutes) {
        taggingActivity.totalBytesReceived = 0;
        taskScheduler.cancel(fileOffloadTimer);
        taskScheduler.schedule(fileOffloadTimer, delayInMinutes);
    }

    /**
     * A tag notification clears any pending file command and edit mode, then queries the device
     * after a delay of 1.
     */
    private void handleTagNotify(HashMap<String, String[]> dataValue) {
        Logger4.log(TAG, "onTagNotifyReceived");
        sendingFileCommand = false;

        if (taggingActivity.isEditMode()) {
            taggingActivity.setEditMode(false);
            taggingActivity.totalBytesReceived = 0;
        }

        scheduleFileOffload(1);
    }

    /**
     * Reads the position from the AMT,ROUND,2 values and may start an offload as a side effect.
     * For example, [F, 2048,4807.038, N, 01131.000, E,3] gives latitude text 4807.038 with N,
     * longitude text 01131.000 with E, and a tag count of 3. Fewer than five values throw, and
     * both callers catch that.
     */
    private LatLng parseLocationFromRoundCommand(HashMap<String, String[]> hashMap,
                                                 String file, long timestamp) {
        String latString = "";
        if (!TextUtils.isEmpty(hashMap.get("AMT,ROUND,2")[1])) {
            String[] lat = hashMap.get("AMT,ROUND,2")[1].split(",");
            if (lat.length > 1) {
                latString = lat[1];
            }
        }

        String latCat = hashMap.get("AMT,ROUND,2")[2];
        String lngString = hashMap.get("AMT,ROUND,2")[3];

        String[] lngArr = hashMap.get("AMT,ROUND,2")[4].split(",");
        String lngCat = lngArr[0];

        double lat = NmeaParser.parseNmeaLatitude(latString, latCat);
        double lng = NmeaParser.parseNmeaLongitude(lngString, lngCat);
        LatLng latLng = new LatLng(lat, lng);

        // Without a count after the comma, tagCount keeps its last value.
        if (lngArr.length > 1) {
            try {
                tagCount = Long.valueOf(lngArr[1]);
            } catch (Exception e) {
                Logger4.debug(TAG, "cannot parse to long");
            }
        }

        taggingActivity.totalBytesReceived = 0;

        // Offloads when 30000 ms have passed since the last finished download, when the device
        // reports at least one tag, or when the round is ending. For example, if the device
        // reports 2048 and the local copy holds 1500 bytes, the offset passed to startFileOffload
        // is 548.
        if (System.currentTimeMillis() - lastCheckTime >= 30000 || tagCount >= 1
                || endingRound) {
            Logger4.log(TAG, "Number of Tag:" + tagCount);
            Logger4.log(TAG, "Calling File Offload from device");
            final long totalSize = BluetoothDeviceUtil.getFileSize(file);
            final long fileOffSet = timestamp - totalSize;

            try {
                startFileOffload(file, totalSize, fileOffSet, timestamp);
            } catch (Exception e) {
                Logger4.error(TAG, "Handled - parseLocationFromRoundCommand:" + e, e);
            }
        }

        return latLng;
    }

    /**
     * Cancelling before scheduling restarts the uploader's delay instead of starting a second
     * chain.
     */
    private void scheduleChunkUpload(long minutes) {
        taskScheduler.cancel(chunkUploaderTimer);
        taskScheduler.schedule(chunkUploaderTimer, minutes);
    }

    /**
     * Starts the offload timer with a delay of 30 and the uploader with a delay of 500.
     */
    public void scheduleTimers() {
        scheduleFileOffload(30);
        scheduleChunkUpload(500);
    }

    /**
     * Starts both timers with the same delay, each replacing any pending run.
     */
    public void scheduleAll(long minutes) {
        scheduleFileOffload(minutes);
        scheduleChunkUpload(minutes);
    }

    /**
     * Cancels only the two repeating timers; the round retry and the progress task stay scheduled.
     */
    public void stopTimers() {
        Logger4.log(TAG, "stopping Timers");
        taskScheduler.cancel(fileOffloadTimer);
        taskScheduler.cancel(chunkUploaderTimer);
    }

    // Returns the timestamp up to the first separator, or the whole timestamp without one
    private String cutTimestamp(String timestamp, String separator) {
        int end = timestamp.indexOf(separator);
        return end >= 0 ? timestamp.substring(0, end) : timestamp;
    }

    // Compares dotted version strings; returns -1, 0 or 1
    private Integer compareVersions(String s1, String s2) {
        final String[] digits1 = s1.split("\\.");
        final String[] digits2 = s2.split("\\.");
        int i;
        for (i = 0; i < digits1.length && i < digits2.length; i++) {
            if (!digits1[i].equals(digits2[i])) {
                break;
            }
        }

        if (i < digits1.length && i < digits2.length) {
            // Only the first differing segment is parsed as a number; text that is not a number
            // throws NumberFormatException.
            final Integer v1 = Integer.valueOf(digits1[i]);
            final Integer v2 = Integer.valueOf(digits2[i]);
            return Integer.signum(v1.compareTo(v2));
        } else {
            return Integer.signum(digits1.length - digits2.length);
        }
    }

    /**
     * Creates the server data stream when online and none is stored for this file, play-golf round
     * and device. Otherwise it reuses the stored id or, when offline with no stream, decodes
     * locally.
     */
    private void callPartialUpload() {
        if (NetworkUtils.isConnected() && roundSession.getDataStreamId(taggingActivity.currentFileName, roundSession.getPlayGolfRoundId() + "",
                roundSession.getDeviceIdentifier()) == 0) {
            final String dataStreamUrl = ApiUrls.dataStreamUrl();
            final JSONObject params;
            // Device info comes from INFO replies. Without it, the request is not sent and the
            // device is reconnected after a delay of 500 instead.
            BluetoothDeviceUtil.DeviceInfo deviceInfo = BluetoothDeviceUtil.getDeviceInfo();

            if (deviceInfo != null) {
                try {
                    params = new JSONObject();
                    params.put("device_identifier_number", deviceInfo.deviceName);
                    params.put("firmware_version_number", deviceInfo.firmwareVersion + "");
                    params.put("device_hardware_revision_number", deviceInfo.hardwareRevision + "");
                    params.put("device_filename", taggingActivity.currentFileName);
                    params.put("scorecard_id", taggingActivity.scorecard.getId());
                    RoundMaster master = roundSession.getRoundMaster();

                    // The master records the file name and device before the reply arrives;
                    // onPartialUploadResponse later adds the stream id.
                    if (master != null) {
                        master.setFile_name(taggingActivity.currentFileName);
                        master.setDevice_identifier(deviceInfo.deviceName);
                        roundSession.saveRoundMasterForUser(master, roundSession.getUserId());
                    }

                    // round_id is sent only when the session already has a server round.
                    if (roundSession.getRoundId() != 0) {
                        params.put("round_id", roundSession.getRoundId());
                    }

                    Logger4.log(TAG, "----- CREATING DATASTREAN -----");
                    Logger4.log(TAG + ":DataPassed", params.toString());

                    // The reply goes to onPartialUploadResponse and errors are only logged; the
                    // request is tagged with the screen name.
                    ApiJsonRequest batteryRoundUpdateRequest = new ApiJsonRequest(Request.Method.POST, dataStreamUrl,
                            params, createResponseListener(), createErrorListener(), taggingActivity.getScreenName());
                    RequestQueue2.getInstance().add(batteryRoundUpdateRequest);
                } catch (Exception e) {
                    Logger4.error(TAG, ":Handled - callPartialUpload:" + e, e);
                }
            } else {
                Logger4.log(TAG, "------ DEVICE INFORMATION MISSING -----");
                taskScheduler.schedule(new TaskScheduler.ScheduledTask() {
                    @Override
                    public int getTaskId() {
                        return 778078245;
                    }

                    @Override
                    public void run() {
                        Logger4.log(TAG, "----- CALLING CONNECT AGAIN -----");
                        taggingActivity.connectDevice(false);
                    }
                }, 500);
            }
        } else {
            // Offline, or a stream is already stored: a stored id is loaded into a fresh
            // DataStream and the uploader restarts with a delay of 500.
            if (roundSession.getDataStreamId(taggingActivity.currentFileName, roundSession.getPlayGolfRoundId() + "",
                    roundSession.getDeviceIdentifier()) != 0) {
                Logger4.log(TAG, "DATASTREAM AVAILABLE ALREADY");
                dataStream = new DataStream();
                dataStream.id = roundSession.getDataStreamId(taggingActivity.currentFileName,
                        roundSession.getPlayGolfRoundId() + "", roundSession.getDeviceIdentifier());
                taggingActivity.trackEvent("LIVE ROUND", "DATA STREAM RESUMED", "rid:" + roundSession.getRoundId() + "::uid" + roundSession.getUserId());
                scheduleChunkUpload(500);
            } else {
                Logger4.log(TAG, "NO DATASTREAM AVAILABLE");
                Logger4.log("DecodeOffset", decodeOffset + "");
                // Offline with no stream: decodes from decodeOffset to the end on the calling
                // thread, then moves the offset to the file size.
                BluetoothDeviceUtil.readTagsFromFile(taggingActivity.currentFileName, decodeOffset);
                tagCount = 0;
                decodeOffset = BluetoothDeviceUtil.getFileSize(taggingActivity.currentFileName);
            }
        }
    }

    /**
     * Sends AMT,FLRCK,file,totalSize,fSize, where fSize is the offset when positive and the
     * reported size otherwise. For example, a reported size of 2048 and a local size of 1500 give
     * AMT,FLRCK,F,1500,548; equal sizes give an offset of 0 and AMT,FLRCK,F,2048,2048.
     */
    private void startFileOffload(String file, long totalSize, long fileOffSet, long timestamp) {
        long fSize = fileOffSet > 0 ? fileOffSet : timestamp;
        String command = "AMT,FLRCK" + "," + file +
                "," + totalSize + "," + fSize;

        taggingActivity.currentFileName = file;
        taggingActivity.fileSize = timestamp;

        // On the first offload while one is awaited, decoding is set to start after the bytes
        // already stored locally.
        if (totalSize != 0 && decodeOffset == 0 && taggingActivity.awaitingFileOffload) {
            decodeOffset = totalSize;
        }

        taggingActivity.getTagContext().setLastCommand("");
        taggingActivity.receivedData = "";
        // Blocks FileOffloadTimer's queries until handleFileDownload, handleInfoCommand or
        // handleTagNotify clears this flag.
        sendingFileCommand = true;
        Logger4.log("totalBytesReceived", taggingActivity.totalBytesReceived + "");
        // The progress indicator appears only if the download is still running after 2*1000;
        // handleFileDownload cancels it when the download completes.
        taskScheduler.schedule(syncProgressTask, 2 * 1000);
        taggingActivity.sendCommand(command);
    }

    private void showSyncProgress() {
        taggingActivity.setTaggingRound(View.VISIBLE);
    }

    private void hideSyncProgress() {
        taggingActivity.setTaggingRound(View.GONE);
    }

    /**
     * Shows the sync indicator; startFileOffload schedules it and handleFileDownload hides it
     * again.
     */
    private class SyncProgressTask extends TaskScheduler.ScheduledTask {
        @Override
        public int getTaskId() {
            return 994683996;
        }

        public void run() {
            Logger4.debug(TAG, "SHOW SYNC PROGRESS");
            showSyncProgress();
        }
    }

    /**
     * The repeating uploader: it queues a ChunkUploaderTask when online, then reschedules itself.
     */
    private class ChunkUploaderTimer extends TaskScheduler.ScheduledTask {
        @Override
        public int getTaskId() {
            return 890664301;
        }

        @Override
        public void run() {
            // The next delay is timeout*60: 500*60 = 30000 normally, 16*60 = 960 while ending, and
            // 80000*60 = 4800000 in BLACK_OUT mode.
            long timeout = taggingActivity.gameMode == TaggingActivity.GameMode.BLACK_OUT ? 80000 :
                    500;

            if (endingRound) {
                timeout = 16;
            }

            try {
                if (NetworkUtils.isConnected()) {
                    // Offline runs queue nothing; only the reschedule happens.
                    executor.execute(new ChunkUploaderTask());
                }
            } catch (Exception e) {
                Logger4.error(TAG, ":Handled - ChunkUploaderRunnable.run:" + e, e);
            }

            // Rescheduled even after an error, so the chain continues until stopTimers or stopAll
            // cancels it.
            taskScheduler.schedule(this, timeout * 60);
        }
    }

    /**
     * The repeating poller: it sends a round query when the link is idle, then reschedules itself.
     */
    private class FileOffloadTimer extends TaskScheduler.ScheduledTask {
        @Override
        public int getTaskId() {
            return 751944095;
        }

        @Override
        public void run() {
            // The next delay is timeout*60: 30*60 = 1800 normally or with a connected watch, and
            // 80000*60 in BLACK_OUT mode without one.
            long timeout = taggingActivity.gameMode == TaggingActivity.GameMode.BLACK_OUT ? 80000 :
                    30;
            if (taggingActivity.watchWrapper != null && taggingActivity.watchWrapper.isConnected()) {
                timeout = 30;
            }
            try {
                // Queries only when no bytes have arrived since the last reset, no file command is
                // pending, the session has no saved data, edit mode is off and Bluetooth is
                // connected. Otherwise the state is logged and the byte count reset so the next
                // run can pass.
                if (taggingActivity.totalBytesReceived == 0 && !sendingFileCommand
                        && !roundSession.isDataSaved() && !taggingActivity.isEditMode()
                        & taggingActivity.isBluetoothConnected()) {
                    taggingActivity.getTagContext().setLastCommand("");
                    taggingActivity.receivedData = "";
                    Logger4.log("totalBytesReceived", taggingActivity.totalBytesReceived + "");
                    taggingActivity.sendCommand("AMT,ROUND,2");
                    // Arms the 10*1000 retry, which handleRoundCommand cancels when the reply
                    // arrives.
                    taskScheduler.schedule(roundTimeoutTask, 10 * 1000);
                } else {
                    String logEntry = "FileOffloadRunnable.run() - totalBytesReceivedSoFar(0):" + taggingActivity.totalBytesReceived;
                    logEntry = logEntry + ", sendingFileCommand(false):" + sendingFileCommand;
                    logEntry = logEntry + ", shots.IsGameWaitingToEnd(false):" + roundSession.isDataSaved();
                    logEntry = logEntry + ", SkipCommand(false):" + taggingActivity.isEditMode();
                    logEntry = logEntry + ", isGameDeviceConnected(true):" + taggingActivity.isBluetoothConnected();
                    Logger4.log(TAG, logEntry);
                    taggingActivity.totalBytesReceived = 0;
                }
            } catch (Exception e) {
                Logger4.error(TAG, ":Handled - FileOffloadRunnable.run:" + e, e);
            }

            taskScheduler.schedule(this, timeout * 60);
        }
    }

    /**
     * Re-sends the round query every 10*1000 until handleRoundCommand cancels it. The chain stops
     * by itself when the round is ending, edit mode is on or Bluetooth is disconnected.
     */
    private class RoundTimeoutTask extends TaskScheduler.ScheduledTask {
        @Override
        public int getTaskId() {
            return 328937459;
        }

        @Override
        public void run() {
            if (!endingRound && !taggingActivity.isEditMode()
                    && taggingActivity.isBluetoothConnected()) {
                Logger4.log(TAG + ":Round Command TimeOut", "timeout:" + taggingActivity.getScreenName());
                taggingActivity.getTagContext().setLastCommand("");
                taggingActivity.receivedData = "";
                Logger4.log(TAG, "totalBytesReceived:" + taggingActivity.totalBytesReceived);
                taggingActivity.sendCommand("AMT,ROUND,2");
                taskScheduler.schedule(this, 10 * 1000);
            }
        }
    }

    /**
     * Decodes newly downloaded tags from the local file while offline; it runs on the executor.
     */
    private class DecodeTask implements Runnable {
        @Override
        public void run() {
            final long totalSize = BluetoothDeviceUtil.getFileSize(taggingActivity.currentFileName);
            Logger4.log("DecodeOffset", decodeOffset + "");
            // If the offset was cleared but an earlier decode made progress, decoding resumes from
            // that point instead of byte 0.
            if (decodeOffset == 0 && processedSize != 0) {
                decodeOffset = processedSize;
                Logger4.log("setting DecodeOffset to processed_size", processedSize + "");
            }
            // Skips decoding when the file has not grown past the offset.
            if (totalSize != decodeOffset) {
                Logger4.log(TAG, "start Decoding");
                BluetoothDeviceUtil.readTagsFromFile(taggingActivity.currentFileName, decodeOffset);
                tagCount = 0;
                Logger4.log(TAG, "end Decoding");
            }

            // Both offsets move to the current file size.
            processedSize = decodeOffset = BluetoothDeviceUtil.getFileSize(taggingActivity.currentFileName);
        }
    }

    /**
     * One upload pass: it creates or refreshes the server stream, may start the play-golf service,
     * decodes new local bytes, uploads a chunk, and closes the stream when the round is ending.
     */
    private class ChunkUploaderTask implements Runnable {
        @Override
        public void run() {
            // When offline, it hands off to DecodeTask, which is queued behind this task on the
            // same executor.
            if (!NetworkUtils.isConnected()) {
                executor.execute(new DecodeTask());
            } else if (!taggingActivity.isSigning && !taggingActivity.isRoundEnding) {
                final boolean netStatus = NetworkUtils.isConnected();
                if (netStatus && dataStream != null && dataStream.id != 0) {
                    taggingActivity.awaitingFileOffload = false;
                    DataStream responseDataStream;

                    // Fetches the server's current state of the stream.
                    responseDataStream = GameUploadUtil.getGameDataStream(dataStream, taggingActivity.getScreenName());

                    Logger4.log(TAG, "DATASTREAM RESPONSE:" + responseDataStream.toString());
                    Logger4.log(TAG, "LAST DATASTREAM:" + lastStream.toString());

                    boolean finishMatch = false;

                    if (lastStream != null) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

                        try {
                            String suffixT = ".";
                            String firstDate = "";
                            Date oldDate;
                            Date newDate;

                            // When both timestamps are present, a newer server timestamp or the
                            // session's initialized flag counts as a match; walleRound and that
                            // flag are then cleared, allowing the service to start again.
                            if (!TextUtils.isEmpty(lastStream.round_update_timestamp) &&
                                    !TextUtils.isEmpty(responseDataStream.round_update_timestamp)) {
                                if (!lastStream.round_update_timestamp.contains(".")) {
                                    suffixT = "+";
                                }

                                // The server timestamp is cut at the first "." (or at "+" when
                                // there is no "."), or kept whole when neither is present. The
                                // rest is parsed as yyyy-MM-dd HH:mm:ss.
                                oldDate = format.parse(cutTimestamp(lastStream.round_update_timestamp, suffixT));

                                suffixT = ".";
                                if (!responseDataStream.round_update_timestamp.contains(".")) {
                                    suffixT = "+";
                                }

                                firstDate = cutTimestamp(responseDataStream.round_update_timestamp, suffixT);
                                newDate = format.parse(firstDate);
                                long dateDiff = newDate.getTime() - oldDate.getTime();
                                Logger4.log(TAG, "dateDiff:" + dateDiff);
                                Logger4.log(TAG, "shotHasEdits" + roundSession.initialized);

                                if (dateDiff > 0 || roundSession.initialized) {
                                    finishMatch = true;
                                    walleRound = false;
                                    roundSession.initialized = false;
                                    Logger4.log(TAG, "shotSync set");
                                }
                            } else if (TextUtils.isEmpty(lastStream.round_update_timestamp) &&
                                    !TextUtils.isEmpty(responseDataStream.round_update_timestamp)) {
                                finishMatch = true;
                                walleRound = false;
                                roundSession.initialized = false;
                                Logger4.log(TAG, "shotSync set");
                            }
                        } catch (ParseException pe) {
                            Logger4.error(TAG, ":Handled - ChunkUploader.run" + pe, pe);
                        }

                        Logger4.log(TAG, "FINISH DATASTREAN MATCH");
                    }

                    if (lastStream == null) {
                        lastStream = responseDataStream;
                    }

                    dataStream = responseDataStream;

                    Logger4.log(TAG, "NewDataStreamOffset:" + dataStream.total_size);
                    Logger4.log(TAG, dataStream.round_id + " datastream gave server roundid:" + roundSession.getRoundId());

                    // If both sides have a round and the stream needs no processing, the play-golf
                    // service starts when a match was found or it has not started yet, and only
                    // once the map is ready; otherwise the next pass tries again.
                    if (dataStream.round_id != 0 && roundSession.getRoundId() != 0
                            && dataStream.processing_needed != 1 && (finishMatch || !walleRound)) {
                        if (taggingActivity.getMapsView().isMapReady()) {
                            walleRound = true;
                            lastStream = responseDataStream;
                            taggingActivity.tryStartPlayGolfService(dataStream.round_id, 30 * 1000);
                        }
                    } else if (dataStream.round_id != 0 && roundSession.getRoundId() == 0 && dataStream.processing_needed != 1) {
                        RoundMaster master = roundSession.getRoundMaster();

                        if (master != null) {
                            master.setRound_id(dataStream.round_id);
                            master.setPlayed(true);
                            master.setWalle(true);
                            roundSession.walleMode = true;
                            roundSession.saveRoundMasterForUser(master, roundSession.getUserId());
                        }

                        if (taggingActivity.getMapsView().isMapReady()) {
                            walleRound = true;
                            lastStream = responseDataStream;
                            taggingActivity.tryStartPlayGolfService(dataStream.round_id, 30 * 1000);
                        }
                    }
                } else if ((dataStream != null && dataStream.id == 0) || (dataStream == null && netStatus)) {
                    Logger4.log(TAG, "Calling datastream creation");
                    callPartialUpload();
                }

                Logger4.log(TAG, "DecodeOffset:" + decodeOffset);
                // With no local offset, decoding resumes where the server reports that processing
                // reached.
                if (decodeOffset == 0 && dataStream != null && dataStream.processed_size != 0) {
                    decodeOffset = dataStream.processed_size;
                }
                final long totalSize = BluetoothDeviceUtil.getFileSize(taggingActivity.currentFileName);
                if (totalSize != decodeOffset) {
                    Logger4.log(TAG, "start Decoding");
                    BluetoothDeviceUtil.readTagsFromFile(taggingActivity.currentFileName, decodeOffset);
                    tagCount = 0;
                    Logger4.log(TAG, "end Decoding");
                }
                // The offset becomes the current file size, which the upload check below compares
                // with the server's processed_size.
                decodeOffset = BluetoothDeviceUtil.getFileSize(taggingActivity.currentFileName);

                // Edit mode on the map stops the pass after decoding and before any upload.
                if (taggingActivity.getMapsView().isEditMode()) {
                    return;
                }

                // netStatus was read at the start of this branch. If it was offline then while
                // ending the round, all ending flags are cleared, sync stops and an error dialog
                // is shown on the UI thread.
                if (!netStatus) {
                    if (endingRound) {
                        Logger4.log(TAG, "No Internet, not able to end round");
                        taggingActivity.dismissDialog();
                        endingRound = false;
                        taggingActivity.isRoundEnding = false;
                        taggingActivity.isSigning = false;
                        roundSession.setDataSaved(false);
                        taggingActivity.stopSyncEngine();
                        taggingActivity.runOnUiThread(() -> showNoInternetError());
                    } else {
                        Logger4.log(TAG, "No Internet cannot do much");
                    }

                    return;
                }

                // A stream with processing_needed equal to 1 is only logged, and nothing is
                // uploaded in this pass.
                if (dataStream != null && (dataStream == null || dataStream.processing_needed != 1)) {
                    try {
                        // Uploads when the stream is not closed (status 2) and the server's
                        // processed_size differs from the local offset. An id of 0 starts stream
                        // creation instead and ends this pass.
                        if (dataStream.lifecycle_status != 2 && dataStream.processed_size != decodeOffset) {
                            if (dataStream.id == 0) {
                                Logger4.log(TAG, "DATASTREAM ID cannot be 0," + dataStream.toString());
                                Logger4.log(TAG, " ---- Calling to start to new datastream ----");
                                callPartialUpload();
                                return;
                            }

                            String newDataStreamJson = GameUploadUtil.executeMultipartChunkUploadPost(taggingActivity.currentFileName, dataStream);
                            if (!TextUtils.isEmpty(newDataStreamJson)) {
                                // An empty reply keeps the previous stream state.
                                dataStream = JsonUtils.fromJson(newDataStreamJson, DataStream.class);
                            }
                        }

                        // Closes the stream once the server has processed every local byte while
                        // ending, or handles a stream the server already closed; the end of the
                        // round then runs on the UI thread.
                        if ((dataStream != null && decodeOffset == dataStream.processed_size && endingRound)
                                || dataStream.lifecycle_status == 2) {
                            Logger4.log(TAG, "----- ENDING DATASTREAM -----");

                            if (dataStream.lifecycle_status != 2) {
                                dataStream = GameUploadUtil.endGameDataStream(dataStream, taggingActivity.getScreenName());

                                taggingActivity.trackEvent("LIVE ROUND", " DATA STREAM ENDED",
                                        "rid(" + roundSession.getRoundId() + ")::uid(" + roundSession.getUserId() + ")");
                                Logger4.log(TAG, "ResponseDataStream:" + dataStream.toString());
                            } else {
                                Logger4.log(TAG, "----- Datastream closed already");
                            }

                            if (dataStream != null) {
                                try {
                                    taggingActivity.runOnUiThread(() -> handleEndWithoutSign());
                                } catch (Exception e) {
                                    taggingActivity.dismissDialog();
                                    Logger4.error(TAG, "Handled - chunkUploader: " + e, e);
                                }
                            }
                        }
                    } catch (Exception e) {
                        taggingActivity.dismissDialog();
                        Logger4.warn(TAG, "Handled - chunkUploader: " + e, e);
                    }

                    Logger4.log(TAG, "FINISH CHUNK UPLOADER");
                } else {
                    Logger4.log(TAG, "----- DataStream still processing:" + dataStream.toString());
                }
            }
        }

        /**
         * Signs when the stream has a round and is closed. Otherwise it ends without signing,
         * using tag_view when a round exists and turning the device off when none does.
         */
        private void handleEndWithoutSign() {
            if (dataStream.round_id != 0 && dataStream.lifecycle_status == 2) {
                Logger4.log(TAG, "Check for Pending Edits");
                taggingActivity.signRoundOrRetry();
            } else {
                int buttonId = R.id.txt_dialog_sign_skip;

                if (dataStream.round_id != 0) {
                    buttonId = R.id.tag_view;
                } else {
                    taggingActivity.turnOffDevice();
                }

                if (roundSession != null && dataStream != null) {
                    taggingActivity.trackEvent("LIVE ROUND", " END WITHOUT SIGN",
                            "rid(" + roundSession.getRoundId() +
                                    ")::uid(" + roundSession.getUserId() + ")::drid(" + dataStream.round_id + ")");
                }

                taggingActivity.endRoundWithoutSigning(buttonId);
            }
        }

        /**
         * Shown on the UI thread from the offline ending path above.
         */
        private void showNoInternetError() {
            DialogHelper.showSimpleError(taggingActivity, "No Internet Connection.", "Connect to a better Internet connection before ending a round.");
        }
    }

    /**
     * Requests AGPS aiding data for the phone's position and, on success, sends the resulting file
     * command to the device; on failure it falls back to a delayed round query.
     */
    private class UboxGpsTask extends BackgroundTask<LatLng, Void, Boolean> {
        UboxGpsTask() {
            super(TAG);
        }

        @Override
        protected Boolean doInBackground(LatLng... loc) {
            boolean isSuccess = false;

            try {
                GpsClient c = new GpsClient("agps.u-blox.com", 46434);
                // Builds a semicolon-separated aid request that carries the latitude, the
                // longitude and a fixed pacc value, then waits for the server's acknowledgement.
                String ubxString = "cmd=aid";
                ubxString += ";user=agps-user@company.example";
                ubxString += ";pwd=YOUR_AGPS_PASSWORD";
                ubxString += ";lat=" + loc[0].latitude;
                ubxString += ";lon=" + loc[0].longitude;
                ubxString += ";pacc=5000";
                c.send(ubxString);
                isSuccess = c.readAck();
                Logger4.log(TAG, "----- UBOX GPS DATA -----");
                Logger4.log("UBOXAGPS", "" + isSuccess);
            } catch (Exception e) {
                // Any connection or read failure gives false.
                Logger4.error(TAG, "Handled - GetUBoxGPS.doInBackground:" + e, e);
            }

            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // On success, builds a device command from AGPS.txt; an empty command sends nothing.
            if (result) {
                final File downloadsFolder = new File(StorageUtils.getExternalFilesDir(MelriRiaApplication.getInstance()), "AGPS.txt");
                String agpsCommand = BluetoothDeviceUtil.buildAgpsFirmwareCommand(downloadsFolder.getAbsolutePath());
                if (!TextUtils.isEmpty(agpsCommand)) {
                    taggingActivity.getTagContext().setLastCommand("");
                    taggingActivity.receivedData = "";
                    Logger4.log("totalBytesReceived", taggingActivity.totalBytesReceived + "");
                    taggingActivity.sendCommand(agpsCommand);
                }
            } else {
                // On failure, the round query that the caller skipped is sent after 10*1000, with
                // its retry armed.
                taskScheduler.schedule(new TaskScheduler.ScheduledTask() {
                    @Override
                    public int getTaskId() {
                        return 194738022;
                    }

                    @Override
                    public void run() {
                        taggingActivity.getTagContext().setLastCommand("");
                        taggingActivity.receivedData = "";
                        Logger4.log("totalBytesReceived", taggingActivity.totalBytesReceived + "");
                        taggingActivity.sendCommand("AMT,ROUND,2");
                        taskScheduler.schedule(roundTimeoutTask, 10 * 1000);
                    }
                }, 10 * 1000);
            }
        }
    }
}
