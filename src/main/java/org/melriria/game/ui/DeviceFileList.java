/*
 * Drives the screen for one connected Bluetooth device: it shows the device's details, lists its
 * round and log files, copies them to the phone with "AMT,..." text commands, uploads rounds to
 * the server and marks the ones the server has processed. Commands go out through sendCommand, and
 * replies come back to onResponse, which routes each command type to a handler that updates the
 * views and starts the next step. A normal run goes: INFO reply, then client mode on (BTCLIENT),
 * then file list (FLLZ), then one FLRCK per file through downloadNextFile, each "done" reply
 * fetching the next, then GameUploadTask, then GameProcessingStatusTask, which queues "AMT,FRM,"
 * deletes. downloadIndex, isDownloading, currentFileName, the two progress emitters and
 * fileListAdapter are shared across these steps, and the three static tasks reach the activity
 * only through weak references.
 */
package org.melriria.game.ui;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.data.model.Enums;
import org.melriria.game.data.model.Firmware_download;
import org.melriria.game.data.model.GameListItem;
import org.melriria.game.data.model.GameProcessingStatus;
import org.melriria.game.data.model.GameUpload;
import org.json.JSONObject;

import unnamed.StorageUtils;
import unnamed.BluetoothDiscoveryFragment;
import unnamed.ClassicBluetoothManager;
import unnamed.ClubLoadEmitter;
import unnamed.CommandListener;
import unnamed.BluetoothDeviceUtil;
import unnamed.UserSession;
import unnamed.DialogUtils;
import unnamed.GameUploadUtil;
import unnamed.JsonUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.LogSender;
import unnamed.Logger2;
import unnamed.MessageType;
import unnamed.NetworkUtils;
import unnamed.ProgressState;
import com.android.volley.Response;
import io.reactivex.Observable;

/**
 * onResponse is the single entry point for parsed device replies; the command types it does not
 * list are ignored.
 */
public class DeviceFileList extends BluetoothBaseActivity implements CommandListener {


  public ProgressBar progressSpinner;
  public TextView totalRoundCountText;
  /**
   * firmware download async task
   */
  public FirmwareDownloadTask firmwareDownloadTask;
  /**
   * game uploading async task
   *
   */
  public GameUploadTask gameUploadTask;
  /**
   * game processing status async task
   */
  public GameProcessingStatusTask processingStatusTask;
  /**
   * Rows are plain strings whose first line is a file name; upload and status results replace a
   * row with "name\nuploaded" or "name\nprocessed", so code that finds rows matches them with
   * contains on the name.
   */
  public ArrayAdapter fileListAdapter;
  public TextView deviceNameText, serialNoText, firmwareVersionText, batteryLevelText, diskUsageText;
  /**
   * Both emitters are created fresh whenever a download dialog opens and are set back to null when
   * the batch ends, so a null downloadProgress means no download dialog is showing.
   */
  public ClubLoadEmitter downloadProgress, secondaryProgress;

  public Button downloadRoundsButton;

  public ViewFlipper deviceViewFlipper;

  public LinearLayout firmwareUpdateLayout;

  /**
   * Set while downloadNextFile is walking a name list; onFileDownloadResult fetches the next file
   * only while it is true.
   */
  public boolean isDownloading = false;

  /**
   * Index of the next entry downloadNextFile will look at, in the round list or the log list
   * depending on the mode; it is incremented just after FLRCK is sent, so during a transfer it
   * points one past the file being fetched.
   */
  public int downloadIndex = 0;

  public final DeviceChangeReceiver deviceChangeReceiver = new DeviceChangeReceiver();
  /**
   * Keeps the discovery dialog from opening twice; onIntentReceived connects only while this is
   * true and then clears it.
   */
  public boolean dialogShown = false;
  /**
   * Holds the delayed client-mode retries so onDestroy can drop any that are still pending.
   */
  private final Handler clientModeRetryHandler = new Handler();

  /**
   * The Item click listener.
   */
  public AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> onListItemClick(parent, view, position, id);

  /**
   * Matches the tapped row's first line against the entries of BluetoothDeviceUtil.getFileNames,
   * turns the matching entry into "name&size", and compares the remote size with the bytes already
   * stored locally. For an entry "R1\nSize: 5000" with 2000 bytes on the phone, the command is
   * "AMT,FLRCK,R1,2000,5000", so the transfer resumes at offset 2000.
   */
  private void onListItemClick(AdapterView<?> parent, View view, int position, long id) {

    String data = "";
    // Takes the first entry whose text contains the tapped name, and only the part before the
    // first newline of the row is compared.
    for (String fileName : BluetoothDeviceUtil.getFileNames())
      if (fileName.contains(parent.getItemAtPosition(position).toString().split("\n")[0])) {
        data = (fileName.replace("\n", "&").replace("Size: ", "").trim());
        break;
      }
    if (!TextUtils.isEmpty(data)) {
      Logger2.d("file", data);
      String[] params = data.split("&");
      long size = BluetoothDeviceUtil.getFileSize(params[0]);
      // The size part is parsed here with no catch, so a non-numeric size throws out of the click
      // handler.
      if (size < Long.valueOf(params[1])) {
        String command = "AMT,FLRCK," + params[0] + "," + size + "," + params[1]; //file,offset,size
        // currentFileName and fileSize describe the transfer in progress; onFileDownloadResult and
        // onDownloadProgress read them later.
        currentFileName = params[0];
        fileSize = Long.parseLong(params[1]);
        // The stored file status picks the action: NOT_AVAILABLE or DOWNLOADING resumes the
        // transfer, DOWNLOADED uploads only this file, and any other status does nothing.
        if (MelriRiaApplication.getInstance().getFileStatus(currentFileName) == Enums.FileStatus.NOT_AVAILABLE
            || MelriRiaApplication.getInstance().getFileStatus(currentFileName) == Enums.FileStatus.DOWNLOADING)
          sendCommand(command);
        else if (MelriRiaApplication.getInstance().getFileStatus(currentFileName) == Enums.FileStatus.DOWNLOADED)
          uploadGames(new String[]{currentFileName});
      } else {
        // Reached when the local copy is already at least as large as the size the device reports.
        showToastResource(R.string.file_downloaded, MessageType.ERROR, false);
      }
    } else {
      showToastResource(R.string.file_not_found, MessageType.ERROR, false);
    }
  }


  /**
   * The Firmware update listener.
   */
  public Response.Listener mFirmwareUpdateListener = (Response.Listener<JSONObject>) data -> onFirmwareUpdateSuccess(data);

  /**
   * Checks the server's firmware answer against the version the device reported in its last INFO
   * reply.
   */
  private void onFirmwareUpdateSuccess(final JSONObject json) {
    Logger2.d("DeviceFileList", "firmwareUpdateSuccessListener:" + json.toString());
    checkFirmwareUpdate(json, BluetoothDeviceUtil.getDeviceInfo().firmwareVersion, getApplicationContext());
  }

  /**
   * Target of the five-second retry that onClientModeChanged posts after a failed BTCLIENT reply.
   */
  private void activateClientMode() {
    sendCommand("AMT,BTCLIENT,1");
  }

  /**
   * Runs one second after the "AMT,RESET" sent on a successful factory reset. The unpair call sits
   * between startSession and endSession, then the screen finishes and a bluetooth_device_change
   * broadcast with isConnected false goes out to other listeners.
   */
  private void unpairDevice() {
    Logger2.d("DeviceFileList", "unPairing device");
    ClassicBluetoothManager.getInstance().startSession(MelriRiaApplication.getInstance());
    ClassicBluetoothManager.getInstance().unpairDevice(bluetoothDevice);
    ClassicBluetoothManager.getInstance().endSession();
    finish();
    Intent intent = new Intent("bluetooth_device_change");
    intent.putExtra("isConnected", false);
    LocalBroadcastManager.getInstance(DeviceFileList.this).sendBroadcast(intent);
  }

  /**
   * Posted ten seconds after the device answers "send" to a firmware update; if the update dialog
   * is still open by then, the update is treated as failed.
   */
  private void onFirmwareUpdateTimeout() {
    if (GameUploadUtil.isDialogShowing()) {
      Logger2.d("DeviceFileList", "TIMING OUT");
      DialogUtils.showSimpleError(MelriRiaApplication.getInstance().getApplicationContext(),
          getString(R.string.firmware_update_failed), getString(R.string.updating_firmware_failed));
      GameUploadUtil.dismissDialog();
    }
  }

  /**
   * The support page is child 1 of the flipper, and onBackPressed brings back child 0.
   */
  private void onSupportClick(View view) {
    if (clientHelper.isConnected()) {
      deviceViewFlipper.setDisplayedChild(1);
      setTitle(R.string.pref_header_support);
    } else {
      showToastResource(R.string.device_not_connected, MessageType.ERROR, false);
    }
  }

  /**
   * The button's current label picks the action: lowercased text containing "get" starts the batch
   * download, "upload" uploads everything, and anything else shows a warning. The labels are set
   * from get_rounds, upload_rounds and no_rounds_available, so those texts must keep containing
   * the matched words.
   */
  private void onDownloadRoundsClick(View view) {
    if (clientHelper.isConnected()) {
      if (downloadRoundsButton.getText().toString().toLowerCase(Locale.US).contains("get")) {
        downloadProgress = ClubLoadEmitter.create();
        secondaryProgress = ClubLoadEmitter.create();
        showDialog(DialogUtils.buildPromoDialog(DeviceFileList.this, getLifecycleSubject(),
            downloadProgress, secondaryProgress));
        secondaryProgress.onNext(getString(R.string.downloading_game));
        // Starts from the current downloadIndex, which is 0 after a round batch or a log upload
        // has finished.
        downloadNextFile(true);
      } else if (downloadRoundsButton.getText().toString().toLowerCase(Locale.US).contains("upload"))
        uploadAllRounds();
      else showToastResource(R.string.no_rounds_download, MessageType.WARNING, false);
    } else showToastResource(R.string.waiting_device_connect, MessageType.ERROR, false);
  }

  /**
   * The reply comes back as DEVICE_FACTORY_RESET and is handled by onFactoryResetResult.
   */
  private void onFactoryResetClick(View view) {
    sendFormatCommand();
  }

  /**
   * Fetches the device's log files one at a time through the same dialog, and uploads the logs
   * once the last one arrives.
   */
  private void onUploadLogsClick(View view) {
    downloadProgress = ClubLoadEmitter.create();
    secondaryProgress = ClubLoadEmitter.create();
    showDialog(DialogUtils.buildPromoDialog(DeviceFileList.this, getLifecycleSubject(),
        downloadProgress, secondaryProgress));
    secondaryProgress.onNext(getString(R.string.downloading_game_logs));
    downloadNextFile(false);
  }

  /**
   * Handles the FLLZ reply by refilling the adapter from the categorized names. The round count is
   * read from getFileNames after categorizing; a count of 0 hides and disables the button, and the
   * loading spinner is hidden either way.
   */
  public void onFileListReceived(HashMap<String, Object> data) {
    fileListAdapter.clear();
    fileListAdapter.addAll(BluetoothDeviceUtil.categorizeFiles((String[]) data.get("AMT,FLLZ")));
    fileListAdapter.notifyDataSetChanged();
    long numberOfRounds = BluetoothDeviceUtil.getFileNames().size();
    if (numberOfRounds > 0) {
      totalRoundCountText.setText(String.format(Locale.US, "%d", numberOfRounds));
      downloadRoundsButton.setText(R.string.get_rounds);
      downloadRoundsButton.setVisibility(View.VISIBLE);
      downloadRoundsButton.setEnabled(true);
    } else {
      totalRoundCountText.setText("0");
      downloadRoundsButton.setText(R.string.no_rounds_available);
      downloadRoundsButton.setVisibility(View.GONE);
      downloadRoundsButton.setEnabled(false);
    }
    setLoadingState(false);
  }

  /**
   * Uses the first element of the FLFW reply. "success" sends the stored firmware path once, and
   * the path is cleared before sending so a repeated success sends nothing. "send" starts the
   * ten-second timeout. Anything else, including a missing key, closes the dialog and reports
   * failure.
   */
  public void onFirmwareUpdateResult(HashMap<String, Object> data) {
    if (data.containsKey("AMT,FLFW") && ((String[]) data.get("AMT,FLFW"))[0].equals("success")) {
      if (!TextUtils.isEmpty(firmwarePath)) {
        final String firmwareUrl = firmwarePath;
        firmwarePath = "";
        sendCommandToPairedDevice("AMT,FLFW", firmwareUrl);
      }
    } else if (data.containsKey("AMT,FLFW") && ((String[]) data.get("AMT,FLFW"))[0].equals("send")) {
      Logger2.d("DeviceFileList", "Setting timeout handler");
      new Handler().postDelayed(this::onFirmwareUpdateTimeout, 10000);
    } else {
      GameUploadUtil.dismissDialog();
      DialogUtils.showSimpleError(DeviceFileList.this,
          getString(R.string.firmware_update_failed), getString(R.string.updating_firmware_failed));
      updateDialogShowing = false;
    }
  }

  /**
   * The INFO reply shows the device is talking: the pending timeoutRunnable is cancelled, the byte
   * counter and file command are reset, client mode is requested, and the device info is stored
   * and shown. Fields that are empty keep their previous text.
   */
  public void onInfoReceived(HashMap<String, Object> data) {
    try {
      handler.removeCallbacks(timeoutRunnable);
      showToastResource(R.string.device_connected, MessageType.WARNING, false);
      totalBytesReceived = 0;
      clientHelper.setFileCommand("");
      Logger2.d("DeviceFileList", "Calling from info command");
      // Its reply comes back as CLIENT_MODE_CHANGED, and onClientModeChanged then asks for the
      // file list.
      sendCommand("AMT,BTCLIENT,1");
      BluetoothDeviceUtil.setDeviceInfo(new BluetoothDeviceUtil.DeviceInfo((String[]) data.get("AMT,INFO,0")));
      BluetoothDeviceUtil.DeviceInfo deviceInfo = new BluetoothDeviceUtil.DeviceInfo((String[]) data.get("AMT,INFO,0"));
      BluetoothDeviceUtil.setDeviceInfo(deviceInfo);
      if (!TextUtils.isEmpty(deviceInfo.deviceName))
        serialNoText.setText(String.format(Locale.US, " %s", deviceInfo.deviceName));
      if (!TextUtils.isEmpty(deviceInfo.firmwareVersion))
        firmwareVersionText.setText(String.format(Locale.US, " %s", deviceInfo.firmwareVersion));
      if (!TextUtils.isEmpty(deviceInfo.remainingSpace))
        try {
          // A non-numeric remainingSpace shows "-" instead of stopping the rest of the fields from
          // updating.
          long remainingGBSpace = Long.valueOf(deviceInfo.remainingSpace);
          diskUsageText.setText(String.format(Locale.US, " %s", BluetoothDeviceUtil.describeRemainingSpace(remainingGBSpace)));
        } catch (NumberFormatException e) {
          Logger2.w("DeviceFileList", "Handled - onInfoCommandMessageReceived:" + e, e);
          diskUsageText.setText(String.format(Locale.US, " %s", "-"));
        }
      if (!TextUtils.isEmpty(deviceInfo.batteryLevel))
        batteryLevelText.setText(String.format(Locale.US, " %s%%", deviceInfo.batteryLevel));
    } catch (Exception e) {
      Logger2.e("DeviceFileList", "Handled - onInfoCommandMessageReceived:" + e, e);
    }
  }

  /**
   * Reads the first element of the firmware_download array and downloads its location_url whenever
   * its version string differs from currentVersion, whether higher or lower. A missing key makes
   * getJSONArray throw JSONException, which the catch below logs.
   */
  public void checkFirmwareUpdate(JSONObject json, String currentVersion, Context context) {
    try {
      if (json.getJSONArray("firmware_download") != null && json.getJSONArray("firmware_download").length() > 0) {
        Firmware_download firmwareDownload = JsonUtils.fromJson(json.getJSONArray("firmware_download").get(0).toString(), Firmware_download.class);
        if (firmwareDownload != null) {
          if (!firmwareDownload.version.equals(currentVersion))
            downloadFirmware(firmwareDownload.location_url);
        }
      }
    } catch (Exception e) {
      Logger2.e("DeviceFileList", "Handled - parseFirmWareUpdateResult:" + e, e);
    }
  }

  /**
   * Binds the views and click handlers. The file ListView is hidden but still wired to the
   * adapter. When the launch intent has isPlayingGame set to true, the round download and factory
   * reset controls are hidden and get no listeners, while log upload stays available.
   */
  public final void initViews() {
    setContainer((ViewGroup) findViewById(R.id.rl_device_screen_toast));
    ListView listBluetoothPairedDevices = (ListView) findViewById(R.id.listBluetoothDevice);
    listBluetoothPairedDevices.setVisibility(View.GONE);
    fileListAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1);
    listBluetoothPairedDevices.setAdapter(fileListAdapter);
    listBluetoothPairedDevices.setOnItemClickListener(itemClickListener);
    deviceNameText = (TextView) findViewById(R.id.txtDeviceName);
    serialNoText = (TextView) findViewById(R.id.txtSerialNo);
    firmwareVersionText = (TextView) findViewById(R.id.txtFirmwareVerNo);
    batteryLevelText = (TextView) findViewById(R.id.txtBatteryLevel);
    diskUsageText = (TextView) findViewById(R.id.txtDiskUsage);
    totalRoundCountText = (TextView) findViewById(R.id.txtTotalRoundCount);
    LinearLayout supportContainer = (LinearLayout) findViewById(R.id.llSupportContainer);
    deviceViewFlipper = (ViewFlipper) findViewById(R.id.deviceViewflipper);
    // Child 0 is the main device page, and the other handlers and onBackPressed rely on that.
    deviceViewFlipper.setDisplayedChild(0);

    supportContainer.setOnClickListener(view -> onSupportClick(view));

    downloadRoundsButton = (Button) findViewById(R.id.btnDownloadRounds);
    if (!getIntent().getBooleanExtra("isPlayingGame", false)) {
      downloadRoundsButton.setOnClickListener(view -> onDownloadRoundsClick(view));

      findViewById(R.id.txtFactoryReset).setOnClickListener(view -> onFactoryResetClick(view));
    } else {
      downloadRoundsButton.setVisibility(View.GONE);
      findViewById(R.id.txtFactoryReset).setVisibility(View.GONE);
    }
    findViewById(R.id.txtUploadLogsFile).setOnClickListener(view -> onUploadLogsClick(view));
  }

  /**
   * Strips every round entry down to its file name and uploads them all, whatever their stored
   * status. The download dialog is closed first because GameUploadTask opens its own. An empty
   * list does nothing.
   */
  public void uploadAllRounds() {
    if (BluetoothDeviceUtil.getFileNames().size() > 0) {
      Logger2.d("DeviceFileList", "uploadAllRounds - size:" + BluetoothDeviceUtil.getFileNames().size());
      String[] fileNames = new String[BluetoothDeviceUtil.getFileNames().size()];
      int i = 0;
      for (String line : BluetoothDeviceUtil.getFileNames()) {
        line = line.replace("\n", "&").replace("Size: ", "").trim();
        String fileName = line.split("&")[0];
        fileNames[i] = fileName;
        i++;
      }
      dismissDialog();
      uploadGames(fileNames);
    }
  }

  /**
   * Device name and firmware version are taken from the stored INFO data. Each call replaces
   * gameUploadTask, so onDestroy cancels only the most recent task.
   */
  public void uploadGames(String[] fileNames) {
    gameUploadTask = new GameUploadTask(fileNames, BluetoothDeviceUtil.getDeviceInfo().deviceName,
        BluetoothDeviceUtil.getDeviceInfo().firmwareVersion, DeviceFileList.this, null);
    gameUploadTask.execute();
  }

  /**
   * Finish log upload.
   */
  public final void finishLogUpload() {
    // Reset so the next batch, rounds or logs, starts at the first entry.
    downloadIndex = 0;
    dismissDialog();
    LogSender.uploadLogs();
    DialogUtils.showSimpleMessage(this, getString(R.string.uploading_logs).toUpperCase(Locale.US), getString(R.string.logs_uploaded_background));
  }

  /**
   * Registers the disconnect receiver before the views are set up. With no connection it opens the
   * discovery dialog once; otherwise it keeps the spinner visible until the file list arrives.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_device_screen);
    setToolbar((Toolbar) findViewById(R.id.toolbar));
    setupToolbar();
    progressSpinner = (ProgressBar) findViewById(R.id.progress_spinner);
    progressSpinner.setVisibility(View.VISIBLE);

    wakeLockEnabled = true;
    try {
      IntentFilter deviceChangeFilter = new IntentFilter();

      deviceChangeFilter.addAction("bluetooth_device_change");

      LocalBroadcastManager.getInstance(DeviceFileList.this)
          .registerReceiver(deviceChangeReceiver, deviceChangeFilter);
    } catch (Exception e) {
      Logger2.e("DeviceFileList", "Handled - onCreate:" + e, e);
    }
    initViews();
    if (!clientHelper.isConnected()) {
      if (!dialogShown) {
        BluetoothDiscoveryFragment dialogFragment =
            BluetoothDiscoveryFragment.newInstance(1200);
        dialogFragment.show(getSupportFragmentManager(), "bluetooth_dialog");
        dialogShown = true;
      }
    } else {
      setLoadingState(true);
    }
  }

  @Override
  public void onDestroy() {
    // The order matters: pending retries are dropped first, client mode is turned off while the
    // link may still be up, the receiver is unregistered, and only after super.onDestroy are the
    // background tasks cancelled.
    clientModeRetryHandler.removeCallbacksAndMessages(null);
    //Disabling client Mode
    if (clientHelper.isConnected())
      sendCommand("AMT,BTCLIENT,0");

    LocalBroadcastManager.getInstance(DeviceFileList.this).unregisterReceiver(deviceChangeReceiver);

    super.onDestroy();
    if (firmwareDownloadTask != null)
      firmwareDownloadTask.cancel(true);
    if (gameUploadTask != null)
      gameUploadTask.cancel(true);
    if (processingStatusTask != null)
      processingStatusTask.cancel(true);
  }

  @Override
  public void onDeviceConnected(BluetoothDevice deviceData) {
    Logger2.d("DeviceFileList", "deviceChanged:" + deviceData.toString());
    if (!TextUtils.isEmpty(deviceData.getName()))
      deviceNameText.setText(String.format(Locale.US, " %s", deviceData.getName()));
  }

  @Override
  public void onTagReceived(LinkedHashMap<String, Object> data, int command, UUID characteristic) {

  }

  /**
   * Routes each parsed reply by command type; tag and round-command callbacks do nothing on this
   * screen.
   */
  @Override
  public void onResponse(HashMap<String, Object> data, BluetoothDeviceUtil.CommandType command) {
    switch (command) {
      case INFO:
        onInfoReceived(data);
        break;
      case FILE_LIST:
        onFileListReceived(data);
        break;
      case CLIENT_MODE_CHANGED:
        onClientModeChanged(data);
        break;
      case FILE_DOWNLOAD:
        onFileDownloadResult(data);
        break;
      case ROUND_COMMAND:
        onRoundCommandReceived(data);
        break;
      case FIRMWARE_UPDATE:
        onFirmwareUpdateResult(data);
        break;
      case DEVICE_FACTORY_RESET:
        onFactoryResetResult(data);
        break;
      case DELETE_FILE:
        onDeleteFileResult(data);
        break;
    }
  }

  /**
   * commandSent flips on every successful BTCLIENT reply, so the file list is requested only on
   * replies that set it to true, which is every other success. Any other reply shows an error and
   * retries activation after five seconds, with no limit on retries. The network check here only
   * logs.
   */
  public void onClientModeChanged(HashMap<String, Object> data) {
    if (data.containsKey("AMT,BTCLIENT") && ((String[]) data.get("AMT,BTCLIENT"))[0].equals("success")) {
      commandSent = !commandSent;
      if (commandSent) {
        sendCommand("AMT,FLLZ");
        if (NetworkUtils.isConnected()) {
          Logger2.d("DeviceFileList", "CALLING FIRMWARE CHECK");
        }
      }
    } else {
      Logger2.d("DeviceFileList", "Failed activating Client mode, trying again in 5 sec");
      showToastResource(R.string.failed_activating_client_mode, MessageType.ERROR, false);
      clientModeRetryHandler.postDelayed(this::activateClientMode, 5000);
    }
  }

  @Override
  public void onIntentReceived(Intent intent) {
    // A connected result stores the device, returns it to the caller as RESULT_OK, and connects
    // only if the discovery dialog had been shown; a disconnected result closes the screen.
    if (getIntent().getBooleanExtra("isConnected", false)) {
      bluetoothDevice = getIntent().getParcelableExtra("device");
      if (bluetoothDevice != null) {
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent.putExtra("device", bluetoothDevice));
      }
      if (bluetoothDevice != null && dialogShown) {
        connectDevice(true);
      }
    } else {
      finish();
    }
    dialogShown = false;
  }

  /**
   * Only a "done" reply to FLRCK is handled here. It shows a success toast for a round or a log,
   * depending on whether the name contains "LOG", clears the transfer buffers, and moves the batch
   * to the next file.
   */
  public void onFileDownloadResult(HashMap<String, Object> data) {
    if (((String[]) data.get("AMT,FLRCK"))[0] != null
        && ((String[]) data.get("AMT,FLRCK"))[0].equals("done")) {
      if (!currentFileName.contains("LOG")) {
        showToastResource(R.string.success_game_downloaded, MessageType.SUCCESS, false);
      } else
        showToastResource(R.string.success_logs_downloaded, MessageType.SUCCESS, false);

      Logger2.d("DeviceFileList", "onFileDownloadCommandMessageReceived - FileCommand:" + clientHelper.getFileCommand());
      Logger2.d("DeviceFileList", "onFileDownloadCommandMessageReceived - currentFile:" + currentFileName);

      // Because the status goes back to NOT_AVAILABLE, a later tap or batch pass still passes the
      // status check; the size comparison is what then skips a finished file.
      MelriRiaApplication.getInstance().setFileStatus(currentFileName, Enums.FileStatus.NOT_AVAILABLE);

      clientHelper.setFileCommand("");
      receivedData = "";
      Logger2.d("DeviceFileList", "onFileDownloadCommandMessageReceived - totalBytesReceived: " + totalBytesReceived);
      totalBytesReceived = 0;

      if (isDownloading) {
        // The "LOG" test on the finished file's name keeps the batch in the list it started from.
        downloadNextFile(!currentFileName.contains("LOG"));
      }
    }
  }

  public void onRoundCommandReceived(HashMap<String, Object> data) {

  }

  @Override
  public void onDownloadProgress(int percentage) {
    // Progress can arrive for a single tapped file, which has no dialog; in that case there is
    // nothing to update.
    if (downloadProgress == null)
      return;
    // Label shows downloadIndex, which has already moved past the file being fetched, against the
    // size of the list being downloaded.
    int total = !currentFileName.contains("LOG") ? BluetoothDeviceUtil.getFileNames().size() : BluetoothDeviceUtil.getLogNames().size();
    // For the first of three rounds this shows "1 of 3", since downloadIndex was already
    // incremented when FLRCK was sent.
    downloadProgress.onNext(new ProgressState(percentage, downloadIndex + " of " + total, null));
    int message = !currentFileName.contains("LOG") ? R.string.downloading_game : R.string.downloading_game_logs;
    secondaryProgress.onNext(getString(message));
  }

  /**
   * Started from GameUploadTask with only the successful uploads and their names in matching
   * order.
   */
  public void startProcessingStatusCheck(List<GameUpload> gameUpload, String[] fileNames) {
    processingStatusTask = new GameProcessingStatusTask(gameUpload, DeviceFileList.this, fileNames);
    processingStatusTask.execute();
  }

  /**
   * Walks the round list (isRound) or the log list from downloadIndex. It sends one FLRCK and
   * returns, or it skips the entry and calls itself again. When the index runs past the end, it
   * closes the dialog, completes both emitters and hands off to the upload step. Skipped entries
   * recurse, so one call can move past many finished files.
   */
  public void downloadNextFile(boolean isRound) {
    String data = "";
    if (isRound && downloadIndex < BluetoothDeviceUtil.getFileNames().size()) {
      Logger2.d("DeviceFileList", "downloadDeviceFile(0)");
      isDownloading = true;
      data = BluetoothDeviceUtil.getFileNames().get(downloadIndex);
      data = (data.replace("\n", "&").replace("Size: ", "").trim());
      if (!TextUtils.isEmpty(data)) {
        Logger2.d("DeviceFileList", "downloadDeviceFile(0) - file:" + data);
        String[] roundStringArray = data.split("&");

        // An entry with no size part sends nothing and leaves downloadIndex where it was.
        if (roundStringArray != null && roundStringArray.length > 1) {
          long currentSize = BluetoothDeviceUtil.getFileSize(roundStringArray[0]);
          long remoteSize = 0l;
          try {
            // A non-numeric size leaves remoteSize at 0; the check below then fails and the entry
            // is skipped.
            remoteSize = Long.valueOf(roundStringArray[1]);
          } catch (NumberFormatException e) {
            Logger2.w("DeviceFileList", "Handled - downloadDeviceFile:" + e, e);
          }
          // Allows 2% slack with integer division. For a remote size of 5000 the slack is 100:
          // with 4950 bytes stored, 4950+100 is not below 5000, so the file counts as complete;
          // with 4800 stored, 4900 is below 5000, so the transfer resumes at offset 4800.
          long fileDifferenceSize = (2 * remoteSize) / 100;
          if (currentSize + fileDifferenceSize < remoteSize) {
            String command = "AMT,FLRCK," + roundStringArray[0] + "," + currentSize + "," + roundStringArray[1]; //file,offset,size
            currentFileName = roundStringArray[0];
            fileSize = Long.parseLong(roundStringArray[1]);
            // Files already downloaded, uploaded or processed are skipped, and only NOT_AVAILABLE
            // or DOWNLOADING files are requested.
            if (MelriRiaApplication.getInstance().getFileStatus(currentFileName) == Enums.FileStatus.NOT_AVAILABLE
                || MelriRiaApplication.getInstance().getFileStatus(currentFileName) == Enums.FileStatus.DOWNLOADING) {
              sendCommand(command);
              // Incremented only after sending, so a progress update reports this file as number
              // downloadIndex.
              downloadIndex++;
            } else {
              downloadIndex++;
              downloadNextFile(true);
            }
          } else {
            downloadIndex++;
            downloadNextFile(true);
          }
        }
      } else
        showToastResource(R.string.file_not_found, MessageType.ERROR, false);
    } else if (!isRound && downloadIndex < BluetoothDeviceUtil.getLogNames().size()) {
      Logger2.d("DeviceFileList", "downloadDeviceFile(1)");
      isDownloading = true;
      data = BluetoothDeviceUtil.getLogNames().get(downloadIndex);
      data = (data.replace("\n", "&").replace("Size: ", "").trim());
      if (!TextUtils.isEmpty(data)) {
        Logger2.d("DeviceFileList", "downloadDeviceFile(1) - file:" + data);
        String[] roundStringArray = data.split("&");

        if (roundStringArray != null && roundStringArray.length > 1) {
          long currentSize = BluetoothDeviceUtil.getFileSize(roundStringArray[0]);
          // Same 2% rule as the round branch, but here the size is parsed with no catch, so a
          // non-numeric log size throws.
          long fileDifferenceSize = ((Long.valueOf(roundStringArray[1]) * 2) / 100);
          if (currentSize + fileDifferenceSize < Long.valueOf(roundStringArray[1])) {
            String command = "AMT,FLRCK," + roundStringArray[0] + "," + currentSize + "," + roundStringArray[1]; //file,offset,size
            currentFileName = roundStringArray[0];
            fileSize = Long.parseLong(roundStringArray[1]);
            if (MelriRiaApplication.getInstance().getFileStatus(currentFileName) == Enums.FileStatus.NOT_AVAILABLE
                || MelriRiaApplication.getInstance().getFileStatus(currentFileName) == Enums.FileStatus.DOWNLOADING) {
              sendCommand(command);
              downloadIndex++;
            } else {
              downloadIndex++;
              downloadNextFile(false);
            }
          } else {
            downloadIndex++;
            downloadNextFile(false);
          }
        }
      } else
        showToastResource(R.string.file_not_found, MessageType.ERROR, false);
    } else {
      dismissDialog();
      // A null check, because a batch can reach its end without a dialog having opened.
      if (downloadProgress != null) {
        downloadProgress.onComplete();
        downloadProgress = null;
        secondaryProgress.onComplete();
        secondaryProgress = null;
      }
      Logger2.d("DeviceFileList", "downloadDeviceFile(2)");
      isDownloading = false;
      if (isRound) {
        // Cleared here so that a later batch starts from the first entry.
        downloadIndex = 0;
        totalRoundCountText.setText(String.format(Locale.US, "%d", BluetoothDeviceUtil.getFileNames().size()));
        downloadRoundsButton.setText(getString(R.string.upload_rounds));
        // Uploading starts as soon as the last round arrives; the button relabelled to
        // upload_rounds is used only if the user taps it again.
        uploadAllRounds();
      } else {
        finishLogUpload();
      }
    }
  }

  /**
   * The argument is the firmware location URL passed from checkFirmwareUpdate; its last "/"
   * segment names the local file. A file already in the external files directory is offered for
   * update at once, and otherwise FirmwareDownloadTask fetches it and shows the same dialog on
   * success.
   */
  public void downloadFirmware(String version) {
    String[] versionArray = version.split("/");
    File firmwareFile = new File(StorageUtils.getExternalFilesDir(MelriRiaApplication.getInstance()), versionArray[versionArray.length - 1]);
    if (firmwareFile.exists()) {
      Logger2.d("DeviceFileList", "firmware already downloaded");
      showFirmwareUpdateDialog(DeviceFileList.this, firmwareFile.getAbsolutePath());
      firmwareUpdateLayout.setVisibility(View.VISIBLE);
      firmwareUpdateLayout.setTag(version);
    } else {
      firmwareDownloadTask = new FirmwareDownloadTask(DeviceFileList.this, version);
      firmwareDownloadTask.execute(version);
    }
  }

  public final void sendFormatCommand() {
    sendCommand("AMT,SFMT,1");
  }

  /**
   * Acts only when the SFMT reply reads "success" and BluetoothDeviceUtil.cleanFileDirectory
   * returns true. It resets the screen, clears the last paired device and the stored device info,
   * turns off client activity, restarts the device with AMT,RESET and unpairs one second later. If
   * cleanup returns false, nothing is shown.
   */
  public final void onFactoryResetResult(HashMap<String, Object> data) {
    if (data.containsKey("AMT,SFMT,1") && ((String[]) data.get("AMT,SFMT,1"))[0].equals("success")) {
      if (BluetoothDeviceUtil.cleanFileDirectory()) {
        Logger2.d("DeviceFileList", "FACTORY RESET SUCCESS");
        showToastResource(R.string.rounds_formatted_successfully, MessageType.SUCCESS, false);
        totalRoundCountText.setText("0");
        downloadRoundsButton.setText(R.string.no_rounds_available);
        downloadRoundsButton.setVisibility(View.GONE);
        downloadRoundsButton.setEnabled(false);
        downloadIndex = 0;
        UserSession.setLastPairedDevice("");
        clientHelper.setClientActive(false);
        BluetoothDeviceUtil.setDeviceInfo(null);
        Logger2.d("DeviceFileList", "Restarting device now");
        sendCommand("AMT,RESET");
        new Handler().postDelayed(this::unpairDevice, 1000);
      }
    } else {
      Logger2.d("DeviceFileList", "Factory reset failed");
      showToastResource(R.string.factory_reset_failed, MessageType.ERROR, false);
    }
  }

  /**
   * The reply key keeps its trailing comma, matching the "AMT,FRM,name" commands queued by
   * GameProcessingStatusTask. On success it sends the first queued command, if any; this method
   * does not remove it from pendingCommands.
   */
  public final void onDeleteFileResult(HashMap<String, Object> data) {
    if (data.containsKey("AMT,FRM,") && ((String[]) data.get("AMT,FRM,"))[0].equals("success")) {
      if (BluetoothDeviceUtil.cleanFileDirectory()) {
        Logger2.d("DeviceFileList", "Delete File SUCCESS");
        if (pendingCommands != null && pendingCommands.size() > 0) {
          sendCommand(pendingCommands.get(0));
        }
      }
    } else {
      Logger2.d("DeviceFileList", "Delete file failed");
    }
  }

  @Override
  public void onBackPressed() {
    // Leaving the main page is blocked while commands are queued; from the support page, back
    // returns to the main page.
    if (deviceViewFlipper.getDisplayedChild() == 0) {
      if (pendingCommands != null && pendingCommands.size() > 0) {
        showToastResource(R.string.wait_finish_pending_command, MessageType.ERROR, false);
      } else {
        super.onBackPressed();
      }
    } else {
      deviceViewFlipper.setDisplayedChild(0);
      setTitle(R.string.game_golf_live);
    }
  }

  @Override
  public String getScreenName() {
    return "DeviceFileList";
  }

  @Override
  public void setLoadingState(boolean isLoading) {
    // Also called with false once the file list has been received.
    progressSpinner.setVisibility(isLoading ? View.VISIBLE : View.GONE);
  }

  /**
   * Downloads upgraded firmware.
   */
  public static class FirmwareDownloadTask extends GameUploadUtil.DownloadFirmwareTask {

    /**
     * A weak reference so an unfinished download does not keep a destroyed activity alive; every
     * callback checks get() for null before touching the views.
     */
    public final WeakReference listRef;

    public final String firmwareUrl;

    public FirmwareDownloadTask(DeviceFileList list, String firmwareUrl) {
      super(list);
      this.listRef = new WeakReference<>(list);
      this.firmwareUrl = firmwareUrl;
    }

    @Override
    public void onPostExecute(String errorMessage) {
      super.onPostExecute(errorMessage);
      DeviceFileList list = (DeviceFileList) listRef.get();
      if (list == null)
        return;

      // A null errorMessage means success; downloadedFile comes from the parent task.
      if (errorMessage == null) {
        list.showFirmwareUpdateDialog(list, downloadedFile.getAbsolutePath());
        list.firmwareUpdateLayout.setVisibility(View.VISIBLE);
        list.firmwareUpdateLayout.setTag(firmwareUrl);
      }

    }
  }


  /**
   * Uploads selected device files to server.
   */
  public static class GameUploadTask extends GameUploadUtil.UploadResponseTask {

    /**
     * Each task owns its own emitter for the upload dialog; dismissProgress sets it to null once
     * it is completed.
     */
    public ClubLoadEmitter progress = ClubLoadEmitter.create();
    public final WeakReference listRef;

    public GameUploadTask(String[] fileNames, String deviceName, String firmwareVersion,
                          DeviceFileList list, GameListItem gameListItem) {
      super(fileNames, deviceName, firmwareVersion, list, gameListItem);
      this.listRef = new WeakReference<>(list);
    }

    @Override
    public void onPreExecute() {
      final DeviceFileList list = (DeviceFileList) this.listRef.get();
      if (list == null)
        return;

      list.showDialog(DialogUtils.buildPromoDialog(list, list.getLifecycleSubject(), progress,
          Observable.just(list.getString(R.string.uploading_game))));
      // The total comes from the full round list rather than from fileNames, so a single tapped
      // file still reads "1 of N". An empty list would make 100 / size divide by zero.
      int size = BluetoothDeviceUtil.getFileNames().size();
      progress.onNext(new ProgressState(100 / size, " 1 of " + size, null));

    }

    @Override
    public void onProgressUpdate(String... values) {
      super.onProgressUpdate(values);
      DeviceFileList list = (DeviceFileList) this.listRef.get();
      if (list == null)
        return;

      int size = BluetoothDeviceUtil.getFileNames().size();
      int index = Integer.valueOf(values[0]);
      // With integer math and size 3, index 2 gives 33 * 3 = 99, so the bar stops just short of
      // 100.
      progress.onNext(new ProgressState(100 / size * (index + 1), " " + (index + 1) + " of " + size, null));

    }

    public final void dismissProgress(DeviceFileList list) {
      // The dialog is only closed while the emitter is still active.
      if (progress != null && !progress.isDisposed()) {
        list.dismissDialog();
        progress.onComplete();
        progress = null;
      }
    }

    @Override
    public void onPostExecute(JSONObject[] jsonObjects) {
      DeviceFileList list = (DeviceFileList) this.listRef.get();
      if (list == null)
        return;

      String[] fileNames = new String[this.fileNames.length];
      List<GameUpload> gameUploadList = new ArrayList<>();
      int i = 0;
      int fileIndex = 0;

      // i advances only for non-null responses. fileIndex follows the response position in
      // this.fileNames; the result array lists the uploaded names in the order of gameUploadList.
      for (JSONObject jsonObject : jsonObjects) {
        if (jsonObject != null) {
          // Called for every response; only the first call closes the dialog, because later calls
          // find progress already null.
          dismissProgress(list);
          try {

            String fileName = this.fileNames[fileIndex];
            GameUpload gameUpload = JsonUtils.fromJson(jsonObject.toString(), GameUpload.class);

            if (gameUpload != null && gameUpload.getSuccess()) {

              list.showToastResource(R.string.gameUploaded, MessageType.SUCCESS, false);
              MelriRiaApplication.getInstance().setFileStatus(fileName, Enums.FileStatus.UPLOADED);
              // The matching row is removed and added again with the uploaded text, so it moves to
              // the end of the list.
              for (int adapterIndex = 0; adapterIndex < list.fileListAdapter.getCount(); adapterIndex++) {
                if (((String) list.fileListAdapter.getItem(adapterIndex)).contains(fileName)) {
                  list.fileListAdapter.remove((String) list.fileListAdapter.getItem(adapterIndex));
                  list.fileListAdapter.add(fileName + "\n" + list.getString(R.string.uploaded));
                  break;
                }
              }
              list.fileListAdapter.notifyDataSetChanged();


              // Set to PROCESSING right after UPLOADED, so the status check that follows is what
              // decides whether the file is processed.
              MelriRiaApplication.getInstance().setFileStatus(fileName, Enums.FileStatus.PROCESSING);
              // Successful names are packed at the front in upload order, so names[k] pairs with
              // gameUploadList[k]; slots left over for failed uploads stay null.
              fileNames[gameUploadList.size()] = this.fileNames[fileIndex];
              gameUploadList.add(gameUpload);
            } else {
              list.showToastResource(R.string.failed_uploading_game, MessageType.ERROR, false);
              Logger2.i("DeviceFileList", "GameUploader.onPostExecute(0) - " + list.getString(R.string.failed_uploading_game));
            }

          } catch (Exception e) {
            Logger2.w("DeviceFileList", "Handled - GameUploader.onPostExecute(1):" + e, e);
          }
          i++;

        } else {
          dismissProgress(list);
          list.showToastResource(R.string.failed_uploading_game, MessageType.ERROR, false);
          Logger2.i("DeviceFileList", "GameUploader.onPostExecute(3) - " + list.getString(R.string.failed_uploading_game));
        }
        fileIndex++;
      }
      // i counts every non-null response, including uploads that reported failure, so the status
      // check can start with an empty list.
      if (i > 0) {
        list.startProcessingStatusCheck(gameUploadList, fileNames);
      }
    }
  }


  /**
   * Gets the processing status of the uploaded game.
   */
  public static class GameProcessingStatusTask extends GameUploadUtil.ProcessingStatusTask {

    public final WeakReference listRef;

    /**
     * Takes the successful uploads and their packed names from GameUploadTask; status[i] is read
     * as belonging to fileNames[i].
     */
    public GameProcessingStatusTask(List<GameUpload> gameUpload, DeviceFileList list, String[] fileNames) {
      super(gameUpload, list, fileNames);
      listRef = new WeakReference<>(list);
    }

    @Override
    public void onPostExecute(String[] status) {
      DeviceFileList list = (DeviceFileList) this.listRef.get();
      if (list == null)
        return;

      int i = 0;
      boolean processed = false;
      for (String obj : status) {
        // Only a processed file (status 10) is marked and deleted from the device; an error status
        // keeps it there.
        if (!TextUtils.isEmpty(obj) && Integer.valueOf(10).equals(JsonUtils.fromJson(obj, GameProcessingStatus.class).processing_status_id)) {
          try {
            processed = true;
            // Marked UPLOADED while the row is rewritten, then PROCESSED once the delete command
            // is queued.
            MelriRiaApplication.getInstance().setFileStatus(fileNames[i], Enums.FileStatus.UPLOADED);

            for (int listIndex = 0; listIndex < list.fileListAdapter.getCount(); listIndex++) {
              if (((String) list.fileListAdapter.getItem(listIndex)).contains(fileNames[i])) {
                list.fileListAdapter.remove((String) list.fileListAdapter.getItem(listIndex));
                list.fileListAdapter.add(fileNames[i] + "\n" + list.getString(R.string.processed));
                Logger2.d("DeviceFileList", "DELETING PROCESSED FILE:" + fileNames[i]);
                // Queues the device-side delete; after the loop only the first queued command is
                // sent, and each successful FRM reply in onDeleteFileResult sends the next.
                list.pendingCommands.add("AMT,FRM," + fileNames[i]);
                break;
              }
            }
            list.fileListAdapter.notifyDataSetChanged();

            MelriRiaApplication.getInstance().setFileStatus(fileNames[i], Enums.FileStatus.PROCESSED);

          } catch (Exception e) {
            Logger2.e("DeviceFileList", "Handled - GetGameProcessingStatus.onPostExecute:" + e, e);
          }
        } else {
          // Any status other than 10, or an empty one, is reported as a failed upload, and the
          // file stays on the device.
          list.showToastResource(R.string.failed_uploading_game, MessageType.ERROR, false);
        }
        i++;
      }
      if (list.pendingCommands != null && list.pendingCommands.size() > 0)
        list.sendCommand(list.pendingCommands.get(0));
      // The round button and count are reset whatever the outcome, so a new file list is needed
      // before rounds can be fetched again.
      list.downloadRoundsButton.setText(R.string.no_rounds_available);
      list.totalRoundCountText.setText("0");
      list.downloadRoundsButton.setVisibility(View.GONE);
      GameUploadUtil.dismissDialog();
      if (processed)
        list.showToastResource(R.string.round_processed_successfully, MessageType.SUCCESS, false);

    }
  }

  /**
   * The type Device change receiver.
   */
  public class DeviceChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

      if ("bluetooth_device_change".equals(intent.getAction())) {
        if (!intent.getBooleanExtra("isConnected", false)) {
          showToastResource(R.string.device_disconnected, MessageType.ERROR, false);
          new Handler().postDelayed(DeviceFileList.this::finish, 5000);
        } else {
          showToastResource(R.string.device_connected, MessageType.SUCCESS, false);
        }
      }
    }
  }
}
