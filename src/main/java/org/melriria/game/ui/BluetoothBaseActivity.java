/*
 * Binds a screen to a classic Bluetooth device, sends it text commands and turns its replies into
 * typed responses for subclasses. Incoming chunks reach the connection listener, which appends
 * them to receivedData. When a reply ends with the "__*<cr>*__" terminator, or a file download is
 * under way, the listener hands the text to a CommandTask, which parses it off the main thread and
 * calls onResponse with a CommandType. The command awaiting a reply is kept in clientHelper's
 * firmware-version value: sendCommandToPairedDevice only sends while that slot is empty or no
 * bytes have arrived yet, and the listener clears the slot after handing off a complete reply,
 * except during downloads. The lifecycle drives the connection: onCreate resolves the device,
 * onStart connects and requests device info, and onDestroy unregisters, disconnects and cancels
 * pending work.
 */
package org.melriria.game.ui;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.views.FontTextView;

import unnamed.BluetoothClientHelper;
import unnamed.BluetoothConnectionListener;
import unnamed.BluetoothDeviceUtil;
import unnamed.BluetoothFirmwareManager;
import unnamed.ClassicBluetoothManager;
import unnamed.CroutonConfiguration;
import unnamed.ErrorInfo;
import unnamed.GameUploadUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.Logger4;
import unnamed.MessageType;
import com.android.volley.Response;
import unnamed.AppUtils;

public abstract class BluetoothBaseActivity extends DataDroidActivity {
    /**
     * Log tag used by this class and by CommandTask.
     */
    public static final String TAG3 = AppUtils.getClassName(BluetoothBaseActivity.class);

    public BluetoothClientHelper deviceHelper;
    public BluetoothDevice bluetoothDevice;
    public Timer reconnectTimer;
    public String firmwarePath;
    /**
     * Text of the reply being assembled from chunks; the listener appends each chunk and resets
     * this to "" after handing a complete reply to a CommandTask.
     */
    public String receivedData;
    /**
     * File most recently requested, or found complete, by startDownload; onProgressUpdate uses it
     * to find the progress bar, and turnOffDevice sends "AMT,OFF,1" when it is non-empty.
     */
    public String currentFileName = "";
    public long fileSize = 0;
    /**
     * Sum of the chunk sizes reported by the listener; nothing in this class resets it, so it
     * counts every byte since the activity was created. While it is 0, sendCommandToPairedDevice
     * sends regardless of the outstanding slot.
     */
    public long totalBytesReceived = 0;
    /**
     * Value of totalBytesReceived when the current download was requested, so progress counts only
     * this file's bytes.
     */
    public long downloadStartBytes = 0;
    public CommandTask downloadTask;
    /**
     * Progress bars keyed by file name, filled by startDownload and looked up with
     * currentFileName.
     */
    public final HashMap progressBars = new HashMap();
    public boolean hasDevice = false;
    public boolean wakeLockEnabled = false;
    /**
     * File-delete commands ("AMT,FRM,...") that were skipped because another command was
     * outstanding; a later successful send of the same text removes the entry.
     */
    public List<String> pendingCommands = new ArrayList<>();
    public boolean commandSent = false;
    public boolean deviceTurningOff = false;
    public boolean liveDeviceSyncing = false;
    public boolean updateDialogShowing = false;
    /**
     * Shared singleton whose getFirmwareVersion value holds the command currently awaiting a
     * reply, or "" when none is outstanding.
     */
    public final BluetoothFirmwareManager clientHelper = BluetoothFirmwareManager.getInstance();
    /**
     * Receives local "tagDiscovered" broadcasts while connected; it is registered in connectDevice
     * and unregistered in onBackPressed and onDestroy.
     */
    public final BroadcastReceiver tagReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries only the tag map, so position is -1 and uuid is null.
            onTagReceived((LinkedHashMap) intent.getSerializableExtra("tagData"), -1, (UUID) null);
        }
    };

    /**
     * Turns the loading state off and logs the error text.
     */
    private void onRequestError(VolleyError error) {
        setLoadingState(false);
        Logger4.error(BluetoothBaseActivity.TAG3, "error:" + error.toString());
    }

    /**
     * Posted 30 s after each device-info request; it only logs the screen name.
     */
    private void onDeviceTimeout() {
        Logger4.debug(BluetoothBaseActivity.TAG3 + ":deviceTimeOut", "timeout:" + getScreenName());
    }

    /**
     * Called from onConnected with the new device, before the info request is sent.
     */
    public abstract void onDeviceConnected(BluetoothDevice device);

    /**
     * Receives each value published by CommandTask, from 0 to 100.
     */
    public abstract void onDownloadProgress(int progress);

    public abstract void setLoadingState(boolean loading);

    /**
     * Called on the main thread from CommandTask.onPostExecute, with the parsed map and the type
     * chosen from its key.
     */
    public abstract void onResponse(HashMap<String, Object> response, BluetoothDeviceUtil.CommandType commandType);

    /**
     * Called for broadcast tags with position -1 and a null uuid.
     */
    public abstract void onTagReceived(LinkedHashMap<String, Object> tagData, int position, UUID uuid);

    /**
     * Holds the 30 s timeout callback; onDestroy removes it along with every other message.
     */
    public final Handler handler = new Handler();
    public final Runnable timeoutRunnable;
    public Response.ErrorListener errorListener;
    public BluetoothConnectionListener connectionListener;

    public BluetoothBaseActivity() {
        // The listeners are built here so they can reach this activity's fields and methods.
        this.timeoutRunnable = () -> BluetoothBaseActivity.this.onDeviceTimeout();
        this.errorListener = (error) -> BluetoothBaseActivity.this.onRequestError(error);
        this.connectionListener = new BluetoothConnectionListener() {
            @Override
            public void onDataReceived(BluetoothDevice receivedDevice, String dataStr, String dataSize) {
                // A null chunk is ignored entirely, and its size is not counted.
                if (dataStr != null) {
                    // Chunks are collected until the terminator arrives (file downloads are processed per chunk)
                    BluetoothBaseActivity.this.receivedData = BluetoothBaseActivity.this.receivedData + dataStr;
                    // The size arrives as text; a non-numeric value makes Long.parseLong throw
                    // NumberFormatException.
                    BluetoothBaseActivity.this.totalBytesReceived += Long.parseLong(dataSize);
                    // Parsing starts in two cases: the chunk carries the terminator, or a download
                    // ("AMT,FLRCK" outstanding) is running, in which case every chunk is parsed
                    // and written as it arrives.
                    if (dataStr.contains("__*<cr>*__") || BluetoothBaseActivity.this.clientHelper.getFirmwareVersion().contains("AMT,FLRCK")) {
                        BluetoothBaseActivity.this.downloadTask = new CommandTask(BluetoothBaseActivity.this);
                        // The parameters are the outstanding command, the accumulated text and the
                        // running byte total as text; doInBackground reads them in this order.
                        BluetoothBaseActivity.this.downloadTask.execute(new String[]{BluetoothBaseActivity.this.clientHelper.getFirmwareVersion(), BluetoothBaseActivity.this.receivedData, "" + BluetoothBaseActivity.this.totalBytesReceived});
                        BluetoothBaseActivity.this.receivedData = "";
                        // During a download the slot keeps "AMT,FLRCK,..." so later chunks take
                        // the same path and other commands are held back; otherwise the slot is
                        // cleared so the next command can go out.
                        if (!BluetoothBaseActivity.this.clientHelper.getFirmwareVersion().contains("AMT,FLRCK")) {
                            BluetoothBaseActivity.this.clientHelper.setFirmwareVersion("");
                        }
                    }
                }

            }

            @Override
            public void onConnected(BluetoothDevice connected) {
                Logger4.debug(BluetoothBaseActivity.TAG3, "onConnected:" + BluetoothBaseActivity.this.getScreenName());
                bluetoothDevice = connected;
                onDeviceConnected(connected);

                // Clearing the slot and the buffer before the info request keeps sendCommand from
                // being blocked by a command left over from the previous connection, and the reply
                // starts from empty text.
                clientHelper.setFirmwareVersion("");
                receivedData = "";
                Logger4.debug(BluetoothBaseActivity.TAG3, "totalBytesReceived:" + totalBytesReceived);
                sendCommand("AMT,INFO,0");
                handler.postDelayed(timeoutRunnable, 30000L);
                // A reconnect that arrives before the 2 s disconnect timer fires cancels the
                // pending "syncing" toast.
                if (BluetoothBaseActivity.this.reconnectTimer != null) {
                    BluetoothBaseActivity.this.reconnectTimer.cancel();
                    BluetoothBaseActivity.this.reconnectTimer.purge();
                    BluetoothBaseActivity.this.reconnectTimer = null;
                }

            }

            @Override
            public void onDeviceChanged(BluetoothDevice device) {
            }

            @Override
            public void onDisconnected(BluetoothDevice receivedDisconnection) {
                Logger4.debug(BluetoothBaseActivity.TAG3, "onDisconnect - receivedDisconnection:" + (receivedDisconnection != null ? receivedDisconnection.toString() : ""));
                // Clearing the slot lets commands be sent again once the device reconnects.
                clientHelper.setFirmwareVersion("");
                reconnectTimer = new Timer();
                // The task runs on the Timer's own thread after 2000 ms, shows the syncing toast
                // and clears liveDeviceSyncing, unless onConnected cancelled it first.
                reconnectTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                    CroutonConfiguration.ConfigBuilder configBuilder = new CroutonConfiguration.ConfigBuilder();
                    configBuilder.setDurationMillis(-1);
                   BluetoothBaseActivity.this.showToast("Play on. LIVE Device is syncing.", new ErrorInfo.Builder().setBackgroundColorValue(Color.GRAY).setConfiguration(configBuilder.build()).setTextColorValue(Color.WHITE).build(), true);
                    BluetoothBaseActivity.this.liveDeviceSyncing = false;
                    }
                }, 2000L);
            }
        };
    }

    /**
     * Detaches only clientHelper's listener for this screen; the listener set on
     * ClassicBluetoothManager stays in place.
     */
    public void unbindClient() {
        this.clientHelper.setListener(null, this.getScreenName());
    }

    /**
     * Sends with no hex payload and is subject to the same gating as sendCommandToPairedDevice.
     */
    public void sendCommand(String command) {
        this.sendCommandToPairedDevice(command, (String)null);
    }

    /**
     * isBind picks the info command: "AMT,INFO" when true and "AMT,INFO,0" otherwise. It is forced
     * to true when the intent has no "device" extra, so onStart's false still leads to "AMT,INFO"
     * for a launch without that extra.
     */
    public void connectDevice(boolean isBind) {
        if (this.getIntent().getParcelableExtra("device") == null) {
            isBind = true;
        }

        // Nothing further happens when no device can be resolved.
        this.resolveDevice();
        if (this.bluetoothDevice != null) {
            // Unregistering first keeps repeated calls from onStart from registering the receiver
            // twice; any exception is ignored.
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(this.tagReceiver);
            } catch (Exception e) {
            }

            LocalBroadcastManager.getInstance(this).registerReceiver(this.tagReceiver, new IntentFilter("tagDiscovered"));
            ClassicBluetoothManager.getInstance().setConnectionListener(this.connectionListener);
            // When hasContainer is false the same connecting toast is posted 500 ms later instead
            // of at once.
            if (!this.hasContainer()) {
                (new Handler()).postDelayed(() -> {
                    BluetoothBaseActivity.this.showConnecting();
                }, 500L);
            } else {
                this.showToast(this.getString(R.string.connecting_device), MessageType.INFO, false);
            }

            this.clientHelper.setListener(this.connectionListener, this.getScreenName());
            // If the helper is not connected yet, the info request is sent later from onConnected
            // instead.
            if (this.clientHelper.isConnected() && BluetoothDeviceUtil.getDevice() != null) {
                this.clientHelper.setFirmwareVersion("");
                this.receivedData = "";
                String command = "AMT,INFO,0";
                Logger4.debug(BluetoothBaseActivity.TAG3, "callConnect - totalBytesReceived:" + this.totalBytesReceived);
                if (isBind) {
                    command = "AMT,INFO";
                }

                this.sendCommand(command);
                this.handler.postDelayed(this.timeoutRunnable, 30000L);
            }
        }

    }

    private void showConnecting() {
        this.showToast(this.getString(R.string.connecting_device), MessageType.INFO, false);
    }

    /**
     * Stores the bar under fileName and asks BluetoothDeviceUtil how many bytes of the file are
     * already held locally. It then either requests the rest from the device or reports the file
     * as done.
     */
    public void startDownload(String fileName, long size, ProgressBar progressBar) {
        this.progressBars.put(fileName, progressBar);
        long availSize = BluetoothDeviceUtil.getFileSize(fileName);
        // The 2% tolerance uses integer division. For size 1000 the tolerance is 20: availSize 950
        // gives 970 < 1000, so the download is requested; availSize 990 gives 1010 > 1000, so the
        // file counts as done. When availSize plus the tolerance equals size exactly (for example
        // 980), the file also counts as done. For sizes under 50 the tolerance
        // is 0. A size of 0 or less does nothing.
        if (size > 0L && availSize + size * 2L / 100L < size) {
            // Asks the device for the file from offset availSize, for example
            // "AMT,FLRCK,round1,950,1000"; CommandTask later takes the file name from the third
            // comma-separated field.
            String command = "AMT,FLRCK," + fileName + "," + availSize + "," + size;
            this.currentFileName = fileName;
            this.fileSize = size;
            // CommandTask measures progress from this snapshot, so bytes received before this
            // request do not count.
            this.downloadStartBytes = this.totalBytesReceived;
            // Clearing the slot lets this request go out even if another reply is still pending.
            this.clientHelper.setFirmwareVersion("");
            this.receivedData = "";
            Logger4.debug(TAG3, "downloadRound - totalBytesReceived:" + this.totalBytesReceived);
            this.sendCommand(command);
        } else if (size > 0L && size * 2L / 100L + availSize >= size) {
            Logger4.debug(TAG3, "downloadRound - File Already Downloaded:sizeAvail:" + availSize + ":actualSize:" + size);
            // A made-up reply with status "done" goes straight to onResponse as FILE_DOWNLOAD
            // without contacting the device; the second slot stays null.
            String[] downloadResult = new String[2];
            downloadResult[0] = "done";
            this.currentFileName = fileName;
            this.fileSize = size;
            HashMap responseMap = new HashMap();
            responseMap.put("AMT,FLRCK", downloadResult);
            this.onResponse(responseMap, BluetoothDeviceUtil.CommandType.FILE_DOWNLOAD);
        }

    }

    /**
     * Sends when the device is not turning off and nothing is outstanding, or when no byte has
     * been received yet. Because && binds before ||, the zero-byte case overrides deviceTurningOff
     * too. A sent command becomes the outstanding one.
     */
    public void sendCommandToPairedDevice(String command, String hexCommand) {
        if (!this.deviceTurningOff && TextUtils.isEmpty(this.clientHelper.getFirmwareVersion()) || this.totalBytesReceived == 0L) {
            this.clientHelper.setFirmwareVersion(command);
            Logger4.debug(TAG3, "sendCommandToPairedDevice - clientHelper:sendMessage");
            // The command travels in a Message with what set to 3, carrying the text under
            // "bluetooth_send_data" and an optional hex form.
            Message msg = Message.obtain((Handler)null, 3);
            Bundle b = new Bundle();
            b.putString("bluetooth_send_data", command);
            if (hexCommand != null) {
                b.putString("bluetooth_device_data_command_hex", hexCommand);
            }

            msg.setData(b);

            try {
                // With no messenger the message is dropped, yet the command stays recorded as
                // outstanding.
                if (this.clientHelper.getMessenger() != null) {
                    this.clientHelper.getMessenger().send(msg);
                }
            } catch (RemoteException e) {
                Logger4.logException(BluetoothBaseActivity.TAG3, "Handled - sendCommandToPairedDevice:" + e, e);
            }

            // List.remove(Object) drops only the first entry equal to the sent text.
            if (this.pendingCommands != null && this.pendingCommands.size() > 0) {
                this.pendingCommands.remove(command);
            }
        } else {
            // Only "AMT,FRM," commands are queued when skipped; any other skipped command is
            // dropped.
            if (command.contains("AMT,FRM,")) {
                this.pendingCommands.add(command);
            }

            new StringBuilder().append("Skipping Command:").append(command);
        }

    }

    /**
     * Resolves the device once, trying the intent's "device" extra first and then
     * BluetoothDeviceUtil.getDevice(). A device already set is kept, and hasDevice becomes true
     * only when one is found.
     */
    public final void resolveDevice() {
        if (this.bluetoothDevice == null) {
            this.bluetoothDevice = (BluetoothDevice)this.getIntent().getParcelableExtra("device");
            if (this.bluetoothDevice == null) {
                this.bluetoothDevice = BluetoothDeviceUtil.getDevice();
            }

            if (this.bluetoothDevice != null) {
                this.hasDevice = true;
            }
        }

    }

    /**
     * Hook called from onActivityResult when a device is known and the activity was not started
     * with "isServer"; empty here.
     */
    public void onDeviceReady() {
    }

    /**
     * Shows a top-anchored dialog offering a firmware update from UpadteFile. updateDialogShowing
     * is set before the finishing check, and only the cancel button resets it, so leaving by back
     * or by the update button keeps it true.
     */
    public void showFirmwareUpdateDialog(Context context, String UpadteFile) {
        Dialog dialog = new Dialog(this, R.style.Theme_Dialog_Alert);
        dialog.setContentView(R.layout.dialog_upload_file);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setGravity(Gravity.TOP);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        this.updateDialogShowing = true;
        // A finishing activity gets neither the dialog nor its listeners.
        if (!this.isFinishing()) {
            dialog.show();
            dialog.setOnCancelListener((dialogInterface) -> {
                BluetoothBaseActivity.onUpdateDialogCancel(dialog, dialogInterface);
            });
            FontTextView txtUploadGame = (FontTextView)dialog.findViewById(R.id.txtUploadGame);
            txtUploadGame.setFont(FontTextView.FontType.GIBSON_BOLD);
            txtUploadGame.setText(this.getString(R.string.dialog_firmware_update_title));
            TextView txtUploadInfo = (TextView)dialog.findViewById(R.id.txtDeleteinfo);
            txtUploadInfo.setText(this.getString(R.string.dialog_firmware_update_info, new Object[]{this.getString(R.string.product_live_caps)}));
            AppCompatButton btnCancelDelete = (AppCompatButton)dialog.findViewById(R.id.btnCancelDelete);
            AppCompatButton btnUpload = (AppCompatButton)dialog.findViewById(R.id.btnUploadGame);
            btnUpload.setText(this.getString(R.string.dialog_firmware_btnUpdate));
            btnUpload.setOnClickListener((view) -> {
                this.startFirmwareUpdate(dialog, context, UpadteFile, view);
            });
            btnCancelDelete.setOnClickListener((view) -> {
                this.cancelFirmwareUpdate(dialog, view);
            });
        }

    }

    /**
     * A back-button cancel only dismisses the dialog.
     */
    public static void onUpdateDialogCancel(Dialog dialog, DialogInterface dialogInterface) {
        AppUtils.dismissDialog(dialog);
    }

    /**
     * Closes the prompt, shows a progress dialog and sends the command built from the file path.
     * If the built command is empty, nothing is sent; onDestroy closes the progress dialog if it
     * is still open.
     */
    private void startFirmwareUpdate(Dialog dialog, Context context, String UpadteFile, View view) {
        AppUtils.dismissDialog(dialog);
        GameUploadUtil.showProgressStatusDialog(context.getString(R.string.updatingFirmware), context);
        this.firmwarePath = UpadteFile;
        String firmwareCommand = BluetoothDeviceUtil.buildFirmwareCommand(this.firmwarePath);
        if (!TextUtils.isEmpty(firmwareCommand)) {
            // Clearing the slot lets the firmware command go out even if another reply is pending.
            this.clientHelper.setFirmwareVersion("");
            this.receivedData = "";
            Logger4.debug(TAG3, "totalBytesReceived:" + this.totalBytesReceived);
            this.sendCommand(firmwareCommand);
        }

    }

    private void cancelFirmwareUpdate(Dialog dialog, View view) {
        AppUtils.dismissDialog(dialog);
        this.updateDialogShowing = false;
    }

    /**
     * deviceTurningOff is set only after the command goes out, so the off command itself passes
     * the gate while later ones are held back unless no bytes were ever received.
     */
    public void turnOffDevice() {
        if (!TextUtils.isEmpty(this.currentFileName)) {
            Logger4.debug(TAG3, "turnOffDevice - File name found so turning off device & delete file");
            this.sendCommand("AMT,OFF,1");
        } else {
            Logger4.debug(TAG3, "turnOffDevice - no File name found so only turning off device");
            this.sendCommand("AMT,OFF");
        }

        this.deviceTurningOff = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // "isServer" defaults to false when the extra is missing.
        if (this.hasDevice && !this.getIntent().getBooleanExtra("isServer", false)) {
            this.onDeviceReady();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The service, receiver and socket are released only when a device was resolved; the
        // listeners are cleared later in onDestroy.
        if (this.hasDevice) {
            this.releaseService();
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.tagReceiver);
            this.clientHelper.closeSocket();
            this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The orientation is requested before super.onCreate, and the device is resolved right
        // after, so hasDevice is known before onStart calls connectDevice.
        this.setRequestedOrientation(5);
        super.onCreate(savedInstanceState);
        this.resolveDevice();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.hasDevice) {
            this.releaseService();
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.tagReceiver);
        if (this.bluetoothDevice != null) {
            try {
                // A failed disconnect is ignored so the rest of the cleanup still runs.
                ClassicBluetoothManager.getInstance().disconnect();
            } catch (Exception e) {
            }
        }

        try {
            this.handler.removeCallbacks(this.timeoutRunnable);
            // Passing null removes every callback and message on this handler, including any
            // pending timeout.
            this.handler.removeCallbacksAndMessages((Object)null);
        } catch (Exception e) {
        }

        // The null check makes this block run once; detaching from both managers stops callbacks
        // from reaching this activity.
        if (this.connectionListener != null) {
            this.clientHelper.setListener((BluetoothConnectionListener)null, this.getScreenName());
            ClassicBluetoothManager.getInstance().setConnectionListener((BluetoothConnectionListener)null);
            this.connectionListener = null;
        }

        if (GameUploadUtil.isDialogShowing()) {
            GameUploadUtil.dismissDialog();
        }

        // Only the most recently started task is tracked, so only that one is cancelled.
        if (this.downloadTask != null) {
            this.downloadTask.cancel(true);
        }

    }

    public void releaseService() {
        ClassicBluetoothManager.getInstance().unbindService();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen reconnects and, when the helper is
        // already connected, sends the info request again.
        this.connectDevice(false);
    }

    @Override
    public void onResume() {
        // Any exception from super.onResume is swallowed.
        try {
            super.onResume();
        } catch (Exception e) {
        }

    }

    /**
     * One task is created per complete reply or per download chunk. It holds the activity weakly
     * and returns null from doInBackground if the activity has been collected.
     */
    public static class CommandTask extends BackgroundTask<String, Integer, HashMap> {
        /**
         * File size copied on the main thread in onPreExecute; a value of 0 disables percentage
         * progress.
         */
        public long expectedSize;
        /**
         * Taken lazily by the first progress update when wakeLockEnabled is set, and released in
         * onPostExecute.
         */
        public PowerManager.WakeLock wakeLock;
        public final WeakReference activityRef;

        public CommandTask(BluetoothBaseActivity activity) {
            super(BluetoothBaseActivity.TAG3);
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            BluetoothBaseActivity activity = (BluetoothBaseActivity)this.activityRef.get();
            if (activity != null) {
                this.expectedSize = activity.fileSize;
            }

        }

        @Override
        public HashMap doInBackground(String... params) {
            BluetoothBaseActivity activity = (BluetoothBaseActivity)this.activityRef.get();
            if (activity == null) {
                return null;
            } else {
                String command = params[0];
                String receivedData = params[1];
                HashMap response = new HashMap();
                String[] values;
                String[] status;
                String[] parsed;
                // Info replies take the else branch: the command is "AMT,INFO,0" or "AMT,INFO", or
                // the text contains "AMT,INFO", which also covers "AMT,INFO,0". A download command
                // always takes the first branch, even if a chunk happens to contain "AMT,INFO".
                if (!command.equals("AMT,INFO,0") && !receivedData.contains("AMT,INFO,0") && !command.equals("AMT,INFO") && !receivedData.contains("AMT,INFO") || command.contains("AMT,FLRCK")) {
                    // The terminator is stripped and the text split on commas, so
                    // "a,b,c__*<cr>*__" gives ["a","b","c"].
                    values = receivedData.replace("__*<cr>*__", "").trim().split(",");
                    if (command.equals("AMT,FLLZ")) {
                        // Keyed by the command itself; empty text gives a null value.
                        response.put(command, !TextUtils.isEmpty(receivedData) ? values : null);
                    } else {
                        if (command.contains("AMT,BTCLIENT")) {
                            status = new String[2];
                            // Any '0' in the reply counts as success, so "AMT,BTCLIENT,0" gives
                            // success and "AMT,BTCLIENT,1" gives Failed; only slot 0 of the status
                            // array is filled.
                            if (receivedData.contains("0")) {
                                status[0] = "success";
                            } else {
                                status[0] = "Failed";
                            }

                            response.put("AMT,BTCLIENT", status);
                        } else if (command.contains("AMT,TAGNOTIFY,1")) {
                            status = new String[2];
                            if (receivedData.contains("0")) {
                                status[0] = "success";
                            } else {
                                status[0] = "Failed";
                            }

                            response.put("AMT,TAGNOTIFY,1", status);
                        } else if (command.contains("AMT,FLRCK")) {
                            status = new String[2];
                            long total = 0L;

                            try {
                                // The running total arrives as text; bytes received before this
                                // download started are subtracted. Text that fails to parse
                                // leaves total at 0, so no progress is reported for this chunk.
                                total = Long.parseLong(params[2]) - activity.downloadStartBytes;
                            } catch (NumberFormatException e) {
                                Logger4.logException(BluetoothBaseActivity.TAG3, "Handled - doInBackground:" + e, e);
                            }

                            // Example: downloadStartBytes 5000, a running total of "7000" and
                            // expectedSize 4000 give 2000 * 100 / 4000 = 50.
                            if (total > 0 && this.expectedSize > 0L) {
                                this.publishProgress(new Integer[]{(int)(total * 100L / this.expectedSize)});
                            }

                            response.put("AMT,FLRCK", status);
                            // the chunk goes on the end of the file's local copy ("AMT,FLRCK,file,offset,size")
                            java.io.BufferedOutputStream file = BluetoothDeviceUtil.openFileOutputStream(command.split(",")[2], true);
                            // If the stream cannot be opened the chunk is not written, but the
                            // status entry is still returned.
                            if (file != null) {
                                try {
                                    // ISO-8859-1 writes each char in the range 0 to 255 as a
                                    // single byte.
                                    file.write(receivedData.replace("__*<cr>*__", "").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
                                    file.close();
                                } catch (java.io.IOException e) {
                                    Logger4.logException(BluetoothBaseActivity.TAG3, "Handled - doInBackground:" + e, e);
                                }
                            }
                            // Only the final chunk carries the terminator; until then status[0]
                            // stays null and the bar keeps its last value.
                            if (receivedData.contains("__*<cr>*__")) {
                                status[0] = "done";
                                this.publishProgress(new Integer[]{100});
                                response.put("AMT,FLRCK", status);
                            }
                        } else if (command.contains("AMT,FLFW")) {
                            status = new String[2];
                            Logger4.debug(BluetoothBaseActivity.TAG3, command + ":" + receivedData);
                            // The checks run in order, so a reply containing both "0" and "send"
                            // yields success, while "send" alone yields send.
                            if (receivedData.contains("0")) {
                                status[0] = "success";
                                response.put("AMT,FLFW", status);
                            } else if (receivedData.contains("send")) {
                                status[0] = "send";
                                response.put("AMT,FLFW", status);
                            } else {
                                status[0] = "Failed";
                                response.put("AMT,FLFW", status);
                            }
                        } else if (command.contains("AMT,FLW,AGPS")) {
                            status = new String[2];
                            Logger4.debug(BluetoothBaseActivity.TAG3, command + ":" + receivedData);
                            if (receivedData.contains("0")) {
                                status[0] = "success";
                                response.put("AMT,FLW,AGPS", status);
                            } else if (receivedData.contains("send")) {
                                status[0] = "send";
                                response.put("AMT,FLW,AGPS", status);
                            } else {
                                status[0] = "Failed";
                                response.put("AMT,FLW,AGPS", status);
                            }
                        } else if (command.contains("AMT,ROUND,2")) {
                            // Keyed by the full command, so onPostExecute maps it to ROUND_COMMAND
                            // only when the command is exactly "AMT,ROUND,2".
                            parsed = BluetoothDeviceUtil.parseCommandResponse(receivedData);
                            response.put(command, parsed);
                        } else if (command.contains("bluetooth_device_have_tag")) {
                            status = new String[2];
                            // The reply text is not examined; reaching this branch means success.
                            status[0] = "success";
                            response.put("bluetooth_device_have_tag", status);
                        } else if (command.contains("AMT,ROUND,FILE,")) {
                            status = new String[2];
                            status[0] = "success";
                            response.put("AMT,ROUND,FILE,", status);
                        } else if (command.contains("AMT,SFMT,1")) {
                            status = new String[2];
                            // Unlike the other status checks, success here needs "-1" in the
                            // reply.
                            if (receivedData.contains("-1")) {
                                status[0] = "success";
                            } else {
                                status[0] = "Failed";
                            }

                            response.put("AMT,SFMT,1", status);
                        } else if (command.contains("AMT,FRM,")) {
                            status = new String[2];
                            if (receivedData.contains("0")) {
                                status[0] = "success";
                            } else {
                                status[0] = "Failed";
                            }

                            response.put("AMT,FRM,", status);
                        } else if (command.contains("AMT,FLZ,")) {
                            // Stored under the fixed key "AMT,FLZ," whatever follows in the
                            // command.
                            response.put("AMT,FLZ,", !TextUtils.isEmpty(receivedData) ? values : null);
                        }
                    }
                } else {
                    // Records "AMT,INFO,0" in the helper's slot; both info commands produce a
                    // response under this one key.
                    activity.clientHelper.setFirmwareVersion("AMT,INFO,0");
                    values = BluetoothDeviceUtil.splitDeviceInfo(receivedData);
                    response.put("AMT,INFO,0", values);
                }

                // A command that matches no branch returns an empty map, which onPostExecute
                // passes over.
                return response;
            }
        }

        @Override
        public void onPostExecute(HashMap result) {
            super.onPostExecute(result);
            // Released before the activity check, so the lock ends with its task; the task for the
            // next chunk takes a new one.
            if (this.wakeLock != null) {
                this.wakeLock.release();
            }

            BluetoothBaseActivity activity = (BluetoothBaseActivity)this.activityRef.get();
            if (activity != null && result != null) {
                BluetoothDeviceUtil.CommandType commandType = null;
                // The first matching key wins; both "bluetooth_device_have_tag" and
                // "AMT,ROUND,FILE," map to TAG_FOUND.
                if (result.containsKey("AMT,INFO,0")) {
                    commandType = BluetoothDeviceUtil.CommandType.INFO;
                } else if (result.containsKey("AMT,FLLZ")) {
                    commandType = BluetoothDeviceUtil.CommandType.FILE_LIST;
                } else if (result.containsKey("AMT,FLRCK")) {
                    commandType = BluetoothDeviceUtil.CommandType.FILE_DOWNLOAD;
                } else if (result.containsKey("AMT,FLFW")) {
                    commandType = BluetoothDeviceUtil.CommandType.FIRMWARE_UPDATE;
                } else if (result.containsKey("AMT,FLW,AGPS")) {
                    commandType = BluetoothDeviceUtil.CommandType.AGPS_UPDATE;
                } else if (result.containsKey("AMT,ROUND,2")) {
                    commandType = BluetoothDeviceUtil.CommandType.ROUND_COMMAND;
                } else if (result.containsKey("AMT,BTCLIENT")) {
                    commandType = BluetoothDeviceUtil.CommandType.CLIENT_MODE_CHANGED;
                } else if (result.containsKey("AMT,TAGNOTIFY,1")) {
                    commandType = BluetoothDeviceUtil.CommandType.TAG_NOTIFY;
                } else if (result.containsKey("bluetooth_device_have_tag")) {
                    commandType = BluetoothDeviceUtil.CommandType.TAG_FOUND;
                } else if (result.containsKey("AMT,ROUND,FILE,")) {
                    commandType = BluetoothDeviceUtil.CommandType.TAG_FOUND;
                } else if (result.containsKey("AMT,SFMT,1")) {
                    commandType = BluetoothDeviceUtil.CommandType.DEVICE_FACTORY_RESET;
                } else if (result.containsKey("AMT,FRM,")) {
                    commandType = BluetoothDeviceUtil.CommandType.DELETE_FILE;
                } else if (result.containsKey("AMT,FLZ,")) {
                    commandType = BluetoothDeviceUtil.CommandType.FLZ_COMMAND;
                }

                if (commandType != null) {
                    activity.onResponse(result, commandType);
                }
            }

        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            BluetoothBaseActivity activity = (BluetoothBaseActivity)this.activityRef.get();
            // Progress is forwarded only while wakeLockEnabled is true; otherwise neither
            // onDownloadProgress nor the bar is updated.
            if (activity != null && activity.wakeLockEnabled) {
                if (this.wakeLock == null) {
                    PowerManager pMgr = (PowerManager)activity.getSystemService(Context.POWER_SERVICE);
                    // Without a PowerManager the update returns early, skipping the progress
                    // callbacks as well.
                    if (pMgr == null) {
                        return;
                    }

                    // The wake lock is capped at 1800000 ms (30
                    // minutes), so it expires even if release is never reached. It is taken only
                    // when wakeLockEnabled is set and progress is reported, which happens only for
                    // downloads.
                    this.wakeLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
                    this.wakeLock.acquire(1800000L);
                }

                activity.onDownloadProgress(progress[0]);
                // Looked up by currentFileName, so a bar registered for another file is left
                // untouched.
                ProgressBar progressBar = (ProgressBar)activity.progressBars.get(activity.currentFileName);
                if (progressBar != null) {
                    // Reaching 100 hides the bar.
                    if (progress[0] >= 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(progress[0]);
                    }
                }
            }

        }
    }
}
