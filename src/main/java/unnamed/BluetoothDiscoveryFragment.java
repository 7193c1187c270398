/*
 * Runs a dialog that finds, pairs and connects to Bluetooth devices whose names contain "GAME",
 * asks the connected device for its details with "AMT,INFO,0", and can then download firmware and
 * send it to the device. Bonded devices and discovery results fill pairedDevices, which backs the
 * list adapter. Picking a device, or having one chosen automatically, leads to connectToDevice,
 * which puts connectionListener on the link. Reply text is buffered until it is complete, then
 * CommandTask parses it off the main thread and routes the result by command key to the info,
 * BTCLIENT or FLFW handler. The last command sent is stored through
 * bluetoothManager.setFirmwareVersion, and the parser reads it back to decide what a reply means.
 * Connect, retry and firmware timeouts are posted on handlers and removed as each stage ends.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.R;
import org.melriria.game.async.BackgroundTask;
import org.melriria.game.data.model.Firmware_download;
import org.melriria.game.data.service.LogDumpService;
import org.melriria.game.ui.BluetoothInfoActivity;
import org.melriria.game.ui.RoundSetUpActivity;
import org.melriria.game.ui.remy.settings.DeviceSettingsActivity;
import org.melriria.game.views.FontTextView;
import org.json.JSONObject;

public class BluetoothDiscoveryFragment extends DialogFragment {

    /**
     * Shared singleton that holds the socket, the messenger to the bound service, the registered
     * listener and the last command sent, which setFirmwareVersion stores and getFirmwareVersion
     * reads back.
     */
    public final BluetoothFirmwareManager bluetoothManager = BluetoothFirmwareManager.getInstance();
    /**
     * Path of the downloaded firmware file. The download task sets it, and onFirmwareResult resets
     * it to an empty string once the file is handed to the link, so an empty value there means the
     * file has already been sent.
     */
    public String firmwareFilePath;
    /**
     * Raw list of BluetoothDevice objects backing deviceAdapter. Click positions index straight
     * into it, so each add is followed by setDevices and notifyDataSetChanged to keep the rows and
     * the list aligned.
     */
    public ArrayList pairedDevices = new ArrayList();
    public ListView deviceList;
    public DeviceListAdapter deviceAdapter;
    /**
     * Read from the "num" argument in onCreate. It picks who receives the result: 1200 goes to the
     * target fragment, 1002 and 1009 go to specific host activities, 1005 comes back to this
     * fragment, and any other value goes to the activity as a CommandListener.
     */
    public int requestCode;
    /**
     * Holds reply chunks until a complete reply has arrived; it goes back to empty each time a
     * CommandTask is started.
     */
    public String receivedData = "";
    public Dialog uploadDialog;
    public ProgressBar progressBar;
    public ImageButton refreshButton;
    public TextView titleText;
    public TextView deviceNameText;
    public Button cancelButton;
    public Button scanButton;
    public ParcelUuid[] deviceUuids;

    public TextView warningText;
    public BluetoothClientHelper clientConnection;
    /**
     * Running byte count, summed from the count string that comes with each chunk and passed to
     * CommandTask as text.
     */
    public long bytesReceived = 0;
    public Handler firmwareTimeoutHandler;
    public String connectingDeviceName = "";
    public Runnable firmwareTimeoutRunnable;
    public Runnable clientConnectRunnable;
    public Handler connectionTimeoutHandler;
    public boolean connectionStarted = false;
    public BluetoothDevice connectedDevice;
    /**
     * Copied from the host intent's "isDiscover" extra. When true, connectToBondedGameDevice and
     * refreshDiscoveryState only list devices and do not connect to one on their own.
     */
    public boolean isDiscoverMode;
    public boolean hasPendingCommand = false;
    /**
     * Flipped by each successful BTCLIENT reply and cleared once the firmware transfer reports
     * completion.
     */
    public boolean firmwareUpdateInProgress = false;
    /**
     * Volley callbacks for the firmware check. An error ends the connection flow as if no update
     * were needed, and a success compares the server's version with the cached device info.
     */
    public Response.ErrorListener errorListener = (VolleyError error) -> {
        onFirmwareRequestError(error);
    };

    public Response.Listener successListener = (response) -> {
        onFirmwareUpdateSuccess((JSONObject) response);
    };

    private void onFirmwareRequestError(VolleyError error) {
        Logger4.warning("BluetoothDiscovery", "error:" + error.toString());
        onConnectionFinished();
    }

    /**
     * Hook called from connectionListener.onConnected just before the info command is sent; it is
     * empty here.
     */
    public void onDeviceConnected(BluetoothDevice deviceConnected) {

    }

    private void onFirmwareUpdateSuccess(JSONObject response) {
        Logger4.debug(TAG, "firmwareUpdateSuccessListener:" + response.toString());
        parseFirmwareUpdateResult(response, BluetoothDeviceUtil.getDeviceInfo().firmwareVersion, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_bluetooth_discovery, container, false);
    }

    /**
     * Closes the shared socket if there is one. The finally block clears it even when close
     * throws, so the null check in handleDisconnect then sees no socket.
     */
    public void closeSocket() {
        if (bluetoothManager.getSocket() != null) {
            try {
                bluetoothManager.getSocket().close();
            } catch (IOException e) {
                Logger4.error(TAG + ":Handled", "closingSocket:" + e, e);
            } finally {
                bluetoothManager.setSocket(null);
            }

        }
    }

    /**
     * Receives link events from the client helper, the classic manager and bluetoothManager, which
     * get it in connectToDevice and onCreate. onDestroy sets this field to null.
     */
    public BluetoothListener connectionListener = new BluetoothListener() {
        @Override
        public void onDisconnected(BluetoothDevice device) {
            Logger4.debug(TAG, "onDisconnect - receivedDisconnection:"
                    + ((device != null) ? device.toString() : ""));
            // Disconnect handling runs only for a device that reports a name.
            if (device != null && !TextUtils.isEmpty(device.getName())) {
                handleDisconnect(device, "Disconnected");
            }
            // A disconnect while the update prompt is showing closes both the prompt and this
            // dialog.
            if (uploadDialog != null && uploadDialog.isShowing()) {
                AppUtils.dismissDialog(uploadDialog);
                dismiss();
            }
        }

        @Override
        public void onMessageReceived(final BluetoothDevice deviceFrom, String message, String bytesRead) {

            if (message != null) {
                receivedData = receivedData + message;
                // bytesRead must be a decimal string; Long.valueOf throws NumberFormatException
                // otherwise.
                bytesReceived += Long.valueOf(bytesRead);
                // A reply is complete when the buffer's newest chunk holds the end marker. While
                // the last command contains "AMT,FLRCK", every chunk is parsed on its own instead.
                if (message.contains("__*<cr>*__") || bluetoothManager.getFirmwareVersion().contains("AMT,FLRCK")) {
                    // Passes the last command, the buffered text and the byte count;
                    // doInBackground reads only the first two.
                    new CommandTask(MelriRiaApplication.getInstance().getApplicationContext())
                            .execute(bluetoothManager.getFirmwareVersion(), receivedData, "" + bytesReceived);
                    receivedData = "";
                    // Clearing the last command means a later stray reply is not matched to it. An
                    // "AMT,FLRCK" command is kept so that its following chunks are still parsed.
                    if (!bluetoothManager.getFirmwareVersion().contains("AMT,FLRCK")) {
                        bluetoothManager.setFirmwareVersion("");
                    }
                }
            }

        }

        @Override
        public void onConnected(BluetoothDevice deviceConnected) {
            Logger4.debug(TAG, "onConnected - DeviceConnected:" + connectingDeviceName);
            connectedDevice = deviceConnected;
            onDeviceConnected(deviceConnected);
            // Asks for device info as soon as the link is up. The 30 second timeout below is
            // removed by onInfoCommandMessageReceived when the reply arrives.
            sendCommand("AMT,INFO,0", BluetoothDeviceUtil.buildChecksumCommand("AMT,INFO,0"));

            connectTimeoutHandler.postDelayed(connectTimeoutRunnable, 30000);
        }

        @Override
        public void onConnectingError(BluetoothDevice deviceFrom) {
            Logger4.info(TAG, "onConnectingError");
            // If the connection fails while the last command was "AMT,FLFW", the upload progress
            // is closed and the link torn down. The classic session is restarted (ensureReady,
            // falling back to startSession) and the device list is scanned again.
            if (bluetoothManager.getFirmwareVersion().equals("AMT,FLFW")) {
                GameUploadUtil.dismissDialog();
                closeConnectionFinally();
                try {
                    ClassicBluetoothManager.getInstance().ensureReady();
                } catch (Exception e2) {
                    try {
                        ClassicBluetoothManager.getInstance().startSession(MelriRiaApplication.getInstance().getApplicationContext());
                    } catch (Exception e) {
                        Logger4.exception(TAG, "Handled - onConnectingError:" + e, e);
                    }
                }
                refreshDiscoveryState(true, false);
            } else {
                handleDisconnect(deviceFrom, "connectionError");
            }

        }
    };

    /**
     * Created with the field, so it posts to the looper of the thread that builds the fragment.
     */
    public Handler connectTimeoutHandler = new Handler();

    /**
     * Called with a parsed info reply. It removes both connect timeouts, stores the device info,
     * notifies listeners and then finishes the flow through onConnectionFinished.
     */
    public void onInfoCommandMessageReceived(final HashMap commandsResult) {
        Logger4.debug(TAG, "onInfoCommandMessageReceived - removingCallbacks:" + connectingDeviceName);
        // A reply that arrives after the fragment has left its activity is ignored, and the
        // timeouts stay posted.
        if (getActivity() == null) {
            return;
        }
        connectTimeoutHandler.removeCallbacks(connectTimeoutRunnable);
        try {
            if (connectionTimeoutHandler != null) {
                connectionTimeoutHandler.removeCallbacks(clientConnectRunnable);
            }
        } catch (Exception e) {
            Logger4.info(TAG, "failed removing runnable");
        }
        // The value is the String[] that splitDeviceInfo built in CommandTask.
        BluetoothDeviceUtil.setDeviceInfo(new BluetoothDeviceUtil.DeviceInfo((String[]) commandsResult.get("AMT,INFO,0")));
        DeviceInfoNotifier.notifyChanged();
        DeviceEvents.onDeviceInfoReceived();
        onConnectionFinished();
        if (BluetoothDeviceUtil.getDevice() != null) {
            trackEvent("BLUETOOTH", "DEVICE CONNECTED", BluetoothDeviceUtil.getDevice().getName() + "");
        }
    }

    /**
     * Fires when no info reply arrives in time. handleDisconnect acts only if bluetoothManager
     * still holds a socket.
     */
    public final Runnable connectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Logger4.debug(TAG, "deviceTimeOut - timeout:" + connectingDeviceName);
            handleDisconnect(connectedDevice, "TimeOUt");
        }
    };

    /**
     * Does nothing for null or unbonded devices. isServer chooses between startServer and opening
     * a client link.
     */
    public void connectToDevice(BluetoothDevice device, boolean isServer) {
        if (device != null && device.getBondState() == BluetoothDevice.BOND_BONDED) {

            connectionStarted = true;
            if (getActivity() != null) {
                // These extras are read later by onConnectionFinished and handleDisconnect to
                // decide how to report and reconnect.
                getActivity().getIntent().putExtra("isServer", isServer);
                getActivity().getIntent().putExtra("device", device);
            }

            deviceUuids = device.getUuids();
            // Discovery is stopped before the link attempt, and connectionListener is installed so
            // that classic manager events reach this fragment.
            ClassicBluetoothManager.getInstance().cancelDiscovery();
            ClassicBluetoothManager.getInstance().setBluetoothListener(connectionListener);
            if (isServer) {
                startServer();
            } else {

                // Opens a client link to the fixed service UUID. If the first create throws, the
                // error is logged and the same create runs once more; an exception from that
                // second call is not caught.
                try {
                    clientConnection = BluetoothClientHelper
                            .create(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"), device);
                } catch (Exception e) {
                    Logger4.error(TAG, "Handled - startFileActivity:" + e, e);
                    clientConnection = BluetoothClientHelper
                            .create(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"), device);
                }
                // The listener is set before connect so that a callback raised by connect reaches
                // connectionListener.
                clientConnection.setListener(connectionListener);
                this.clientConnection.connect();
            }

            progressBar.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.INVISIBLE);
            // Without an activity the method stops here, after the link attempt has started.
            if (getActivity() == null) {
                return;
            }

            // If the link is already up when connect returns, the info command is sent here with a
            // 5 second timeout. Otherwise onConnected sends it with a 30 second one.
            if (clientConnection != null && clientConnection.isConnected()) {
                sendCommand("AMT,INFO,0", BluetoothDeviceUtil.buildChecksumCommand("AMT,INFO,0"));
                connectTimeoutHandler.postDelayed(connectTimeoutRunnable, 5000);
            }

        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (IllegalStateException e) {
            Logger4.error(TAG, "Handled - dismiss:" + e, e);
        }
        try {
            if (connectionTimeoutHandler != null) {
                connectionTimeoutHandler.removeCallbacks(clientConnectRunnable);
            }
        } catch (Exception e) {
            Logger4.warning(TAG, "failed removing runnable");
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Logger4.debug(TAG, "Dismiss");
        ConnectionManager.getInstance().unregister(this);
        if (clientConnection != null && !clientConnection.isConnected()) {
            try {
                ClassicBluetoothManager.getInstance().removeListener();
            } catch (Exception e) {
                Logger4.error(TAG, "Handled - onDismiss:" + e, e);
            }
            closeConnectionFinally();
        }
        if (this.requestCode == 1200) {
            try {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
            } catch (Exception e) {
                Logger4.error(TAG, "Handled - onDismiss:" + e, e);
            }

        } else if (getActivity() != null) {
            // These casts require the host to be the matching activity type, or a CommandListener
            // for the other codes.
            if (this.requestCode == 1002) {
                ((DeviceSettingsActivity) getActivity()).onActivityResult(this.requestCode, Activity.RESULT_OK, null);
            } else if (this.requestCode == 1009) {
                ((RoundSetUpActivity) getActivity()).onActivityResult(this.requestCode, Activity.RESULT_OK, null);
            } else if (this.requestCode != 1005) {
                ((CommandListener) getActivity()).handleIntentResult(null);
            }

        }
    }

    /**
     * Each step is attempted in turn: the client helper, this fragment's socket, the classic
     * session, and bluetoothManager's own socket.
     */
    public void closeConnectionFinally() {
        Logger4.debug(TAG, "CloseConnectionFinally");

        try {
            if (clientConnection != null && clientConnection.isConnected()) {
                clientConnection.close();
            }
        } catch (Exception e) {
            Logger4.error(TAG, "Handled - closeConnectionFinally:" + e, e);
        }

        closeSocket();
        ClassicBluetoothManager.getInstance().endSession();
        bluetoothManager.closeSocket();
    }

    /**
     * Stores the command as the last command first, so its reply can be matched. Without a
     * bluetoothManager connection the text goes through the client helper, and is dropped if there
     * is none. With a connection it goes as a what=3 Message to the messenger, and is dropped if
     * the messenger is null.
     */
    public void sendCommand(String command, String hexCommand) {

        bluetoothManager.setFirmwareVersion(command);
        Logger4.debug(TAG, "clientHelper - sendMessage");
        if (!bluetoothManager.isConnected()) {
            if (clientConnection != null) {
                clientConnection.sendMessage(hexCommand, command);
            }
        } else {
            // Hand the command to the bound Bluetooth service through its messenger
            Message msg = Message.obtain(null, 3);
            // The bound service reads the plain command and its hex form under these two keys.
            Bundle msgBundle = new Bundle();

            msgBundle.putString("bluetooth_send_data", command);
            msgBundle.putString("bluetooth_device_data_command_hex", hexCommand);
            msg.setData(msgBundle);
            try {
                if (bluetoothManager.getMessenger() != null) {
                    bluetoothManager.getMessenger().send(msg);
                }
            } catch (RemoteException e) {
                Logger4.error(TAG, "Handled - sendCommandToPariedDevice:" + e, e);
            }

        }

    }

    /**
     * Parses a buffered reply on a background thread and hands the result map back on the main
     * thread.
     */
    public class CommandTask extends BackgroundTask<String, String, HashMap> {

        public CommandTask(Context context) {
            super(TAG);

        }

        @Override
        public HashMap doInBackground(String... args) {
            String command = args[0];
            String commands = args[1];

            HashMap commandsMap = new HashMap();

            // An info reply is recognised either by the last command or by its own text. The last
            // command is then set back to info, so the next chunks are treated the same way.
            if ((command != null && command.equals("AMT,INFO,0"))
                    || commands.contains("AMT,INFO,0")) {
                bluetoothManager.setFirmwareVersion("AMT,INFO,0");
                commandsMap.put("AMT,INFO,0", BluetoothDeviceUtil.splitDeviceInfo(commands));
            } else if (command != null && (command.contains("AMT,BTCLIENT"))) {
                String[] checksum = new String[2];
                // Any '0' anywhere in the reply counts as success. Only slot 0 of the array is
                // filled.
                if (commands.contains("0")) {
                    checksum[0] = "success";
                    commandsMap.put("AMT,BTCLIENT", checksum);
                } else {
                    checksum[0] = "Failed";
                    commandsMap.put("AMT,BTCLIENT", checksum);
                }
            } else if (command != null && (command.contains("AMT,FLFW"))) {
                String[] checkSum = new String[2];
                Logger4.debug(command, commands);
                // "0" is checked before "send", so a reply containing both counts as success
                // rather than "send".
                if (commands.contains("0")) {
                    checkSum[0] = "success";
                    commandsMap.put("AMT,FLFW", checkSum);

                } else if (commands.contains("send")) {
                    checkSum[0] = "send";
                    commandsMap.put("AMT,FLFW", checkSum);

                } else {
                    checkSum[0] = "Failed";
                    commandsMap.put("AMT,FLFW", checkSum);
                }
            }
            return commandsMap;
        }

        @Override
        public void onPostExecute(HashMap result) {
            if ((result.containsKey("AMT,INFO,0"))
                    || (result.containsKey("AMT,INFO,0"))) {
                onInfoCommandMessageReceived(result);
            } else if (result.containsKey("AMT,FLFW")) {
                onFirmwareResult(result);
            } else if (result.containsKey("AMT,BTCLIENT")) {
                onBtClientResult(result);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    }

    private static final String TAG = "BluetoothDiscovery";

    /**
     * The number is stored under "num" and becomes requestCode in onCreate.
     */
    public static BluetoothDiscoveryFragment newInstance(int num) {
        BluetoothDiscoveryFragment f = new BluetoothDiscoveryFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConnectionManager.getInstance()
                .register(ConnectionManager.ConnectionMode.CLASSIC, this);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // getArguments() is read without a null check, so the fragment must be built through
        // newInstance.
        this.requestCode = getArguments().getInt("num");
        isDiscoverMode = getActivity().getIntent().getBooleanExtra("isDiscover", false);
        setShowsDialog(true);
        Logger4.debug(TAG, "onCreate isGameDeviceConnected: " + bluetoothManager.isConnected());
        bluetoothManager.setListener(connectionListener, TAG);
        Analytics.GLOBAL_TRACKER.sendScreen("BluetoothDiscovery");
        try {
            ClassicBluetoothManager.getInstance().startSession(MelriRiaApplication.getInstance().getApplicationContext());
        } catch (Exception e) {
            Logger4.error(TAG, "Handled - onCreate:" + e, e);

        }

        // If Bluetooth is off, enabling it is requested only when the permission is already
        // granted; otherwise the case is just logged.
        if (!ClassicBluetoothManager.getInstance().isBluetoothOn()) {
            if (PermissionType.BLUETOOTH.isGranted()) {
                ClassicBluetoothManager.getInstance().requestEnableBluetooth(getActivity());
            } else {
                Logger4.info(TAG, "User does NOT have BLUETOOTH permission");
            }
        }
    }

    /**
     * The event is dropped if any part is null, for example a device with no name.
     */
    public void trackEvent(String category, String action, String label) {
        if (null == category || null == action || null == label)
            return;
        Analytics.GLOBAL_TRACKER.sendEvent(category, action, label);
    }

    public void startServer() {
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog_Alert);
        dialog.setContentView(R.layout.activity_bluetooth_discovery);
        dialog.getWindow().setGravity(Gravity.TOP);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deviceList = view.findViewById(R.id.listBluetoothDevice);
        progressBar = view.findViewById(R.id.pgrbar);
        refreshButton = view.findViewById(R.id.btnrefresh);
        titleText = view.findViewById(R.id.txtTitle);
        deviceNameText = view.findViewById(R.id.txtDeviceName);
        cancelButton = view.findViewById(R.id.btnCancel);
        scanButton = view.findViewById(R.id.btnScanDevices);
        warningText = view.findViewById(R.id.txtwarning);
        if (bluetoothManager.isConnected()) {

            sendCommand("AMT,INFO,0", BluetoothDeviceUtil.buildChecksumCommand("AMT,INFO,0"));
            showConnectingState(BluetoothDeviceUtil.getDevice());
            // Listeners are set here only in the connected branch, because resetDeviceList sets
            // them in the other one.
            setListeners();
        } else {
            resetDeviceList();
            refreshDiscoveryState(true, false);
        }
    }

    /**
     * Switches the dialog to its connecting screen and schedules connectAsClient 30 seconds later.
     * Each call creates a new handler and runnable, and later removeCallbacks calls reach only the
     * newest pair.
     */
    public final void showConnectingState(final BluetoothDevice deviceFrom) {
        deviceList.setVisibility(View.GONE);
        deviceNameText.setVisibility(View.VISIBLE);
        if (deviceFrom != null && !TextUtils.isEmpty(deviceFrom.getName())) {
            deviceNameText.setText(getString(R.string.bluetooth_trying_to_connect_device,
                    deviceFrom.getName()));
        } else {
            deviceNameText.setText(R.string.bluetooth_trying_to_connect_last);
        }
        titleText.setText(R.string.bluetooth_connecting);
        warningText.setVisibility(View.VISIBLE);
        scanButton.setVisibility(View.VISIBLE);

        progressBar.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.INVISIBLE);

        connectionTimeoutHandler = new Handler();
        clientConnectRunnable = () -> connectAsClient(deviceFrom);
        
        connectionTimeoutHandler.postDelayed(clientConnectRunnable, 30000);
    }

    /**
     * A retry loop. While the device stays bonded, it connects as a client and posts itself again
     * 30 seconds later, until the runnable is removed by an info reply, dismiss, the scan button
     * or onDestroy.
     */
    private void connectAsClient(final BluetoothDevice device) {
        if (device != null && device.getBondState() == BluetoothDevice.BOND_BONDED) {
            Logger4.debug(TAG, "Trying to connect as client");
            connectToDevice(device, false);
            connectionTimeoutHandler.postDelayed(clientConnectRunnable, 30000);
        }
    }

    public DiscoveryListener discoveryListener = new DiscoveryListener() {

        @Override
        public void onDiscoveryFinished() {
            // The list comes back only if the title does not show the connecting text, so a
            // connection under way keeps its screen.
            if (getActivity() != null && isAdded() && !titleText.getText().toString()
                    .contains(getString(R.string.bluetooth_connecting))) {
                refreshButton.setVisibility(View.VISIBLE);
                deviceList.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onDeviceFound(final BluetoothDevice device, int rssi) {

            Logger4.debug("gotDevice", device.toString());
            // A discovery callback may come before the list exists, so it is built on first use.
            if (deviceAdapter == null) {
                resetDeviceList();
            }
            if (deviceAdapter != null) {
                Logger4.debug("mAdapter is !null", device.toString());
                // contains uses BluetoothDevice.equals, which compares addresses, so the same
                // device found twice is listed once.
                if (!pairedDevices.contains(device)) {
                    // Learn the name for debugging
                    if (device.getName() != null && !TextUtils.isEmpty(device.getName())) {
                        Logger4.debug("BluetoothDiscovery", device.getName());
                    }

                    // Only names containing uppercase "GAME" are listed. Finding one that is
                    // already bonded stops discovery.
                    if (device.getName() != null && !TextUtils.isEmpty(device.getName()) && device
                            .getName().contains("GAME")) {
                        pairedDevices.add(device);
                        deviceAdapter.setDevices(pairedDevices);
                        deviceAdapter.notifyDataSetChanged();
                        if (device.getName().toLowerCase(Locale.US).contains("game")) {
                            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                                ClassicBluetoothManager.getInstance().cancelDiscovery();
                            }
                        }
                    }
                }
            }

        }

        @Override
        public void onBondStateChanged() {
            connectToBondedGameDevice(true);
            deviceAdapter.notifyDataSetChanged();
        }

        @Override
        public void onDeviceListChanged() {
            deviceAdapter.notifyDataSetChanged();
        }
    };


    /**
     * Connects to the first bonded device in pairedDevices whose name contains "game". In discover
     * mode the loop stops at that device without connecting.
     */
    public void connectToBondedGameDevice(boolean shouldRunProcess) {
        for (Object pairedDevice : pairedDevices) {
            final BluetoothDevice pairedDeviceFrom = (BluetoothDevice) pairedDevice;
            if (pairedDeviceFrom.getName() != null &&
                    pairedDeviceFrom.getBondState() == BluetoothDevice.BOND_BONDED &&
                    (pairedDeviceFrom.getName().toLowerCase(Locale.US).contains("game"))) {
                if (isDiscoverMode) {
                    break;
                }
                connectToDevice(pairedDeviceFrom, !shouldRunProcess);

                break;
            }
        }
    }

    /**
     * Creates a new adapter and empties the list. setListeners runs again because the pair button
     * listener belongs to the adapter that was just replaced.
     */
    public void resetDeviceList() {
        deviceAdapter = new DeviceListAdapter(getActivity());
        pairedDevices.clear();
        titleText.setText(R.string.bluetooth_discover_device);
        deviceList.setAdapter(deviceAdapter);
        deviceAdapter.notifyDataSetChanged();
        setListeners();
    }

    /**
     * Only bonded game devices connect on tap; other rows need the pair button first.
     */
    private void onDeviceItemClick(final AdapterView<?> a, View v, final int position, long id) {
        BluetoothDevice deviceFrom = (BluetoothDevice) pairedDevices.get(position);
        if (deviceFrom.getName() != null && deviceFrom.getBondState() == BluetoothDevice.BOND_BONDED &&
                (deviceFrom.getName().toLowerCase(Locale.US).contains("game"))) {
            showConnectingState(deviceFrom);
            connectToDevice(deviceFrom, false);
        }
    }

    /**
     * Acts only when bluetoothManager still holds a socket. After closing it, server mode starts
     * again if the host intent is marked as a server.
     */
    public void handleDisconnect(final BluetoothDevice deviceFrom, final String handle) {
        if (bluetoothManager.getSocket() != null) {
            closeSocket();
            if (getActivity() != null && getActivity().getIntent().getBooleanExtra("isServer", false)) {
                getActivity().getIntent().putExtra("isServer", true);
                startServer();
            }
        }

    }

    /**
     * Reads the first entry of "firmware_download". If its version differs from the device's (for
     * example "1.3" against "1.2"), an update is offered; otherwise the flow finishes. A missing
     * array throws, which is logged, and then the flow does not finish.
     */
    public void parseFirmwareUpdateResult(JSONObject response, String current_firmware_version, final Context context) {
        try {
            if (response.getJSONArray("firmware_download") != null && response.getJSONArray("firmware_download").length() > 0) {
                Firmware_download firmwareDownload = JsonUtils.fromJson(response.getJSONArray("firmware_download").get(0).toString(), Firmware_download.class);
                if (!firmwareDownload.version.equals(current_firmware_version)) {
                    showFirmwareUpdateDialog(firmwareDownload.location_url, context);
                } else {
                    onConnectionFinished();
                }
            } else {
                onConnectionFinished();
            }
        } catch (Exception e) {
            Logger4.exception(TAG, ":Handled - parseFirmWareUpdateResult:" + e, e);
        }
    }

    /**
     * Shows the update prompt. Update downloads the file and then sends "AMT,BTCLIENT,1", and the
     * reply continues in onBtClientResult. Cancel finishes the flow without updating.
     */
    public void showFirmwareUpdateDialog(final String firmwareURL, final Context context) {
        uploadDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Alert);

        uploadDialog.setContentView(R.layout.dialog_upload_file);
        uploadDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        uploadDialog.getWindow().setGravity(Gravity.TOP);
        uploadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        uploadDialog.show();
        uploadDialog.setOnCancelListener(dialog -> AppUtils.dismissDialogInterface(dialog));

        TextView txtUploadGame = uploadDialog.findViewById(R.id.txtUploadGame);
        ((FontTextView) txtUploadGame).setFont(FontTextView.FontType.GIBSON_BOLD);
        txtUploadGame.setText(getString(R.string.dialog_firmware_update_title));

        TextView txtDeleteinfo = uploadDialog.findViewById(R.id.txtDeleteinfo);
        txtDeleteinfo
                .setText(getString(R.string.dialog_firmware_update_info, getString(R.string.product_live_caps)));

        AppCompatButton btnCancel = uploadDialog.findViewById(R.id.btnCancelDelete);
        AppCompatButton btnUpdate = uploadDialog.findViewById(R.id.btnUploadGame);

        btnUpdate.setText(getString(R.string.dialog_firmware_btnUpdate));

        btnUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                AppUtils.dismissDialog(uploadDialog);

                new GameUploadUtil.DownloadFirmwareTask(context) {

                    @Override
                    public void onPostExecute(String s) {
                        super.onPostExecute(s);
                        // A null result is treated as a successful download, and downloadedFile is
                        // the task's own field.
                        if (s == null) {
                            firmwareFilePath = downloadedFile.getAbsolutePath();
                            sendCommand("AMT,BTCLIENT,1", BluetoothDeviceUtil.buildChecksumCommand("AMT,BTCLIENT,1"));
                        }
                    }
                }.execute(new String[]{firmwareURL});


            }
        });

        btnCancel.setOnClickListener(view -> {
            onUploadCancelClicked(view);
        });

    }

    /**
     * Ends a connection attempt. In server mode it stores the device, saves its details and
     * reports to the caller chosen by requestCode. Otherwise it dismisses if linked, or tears
     * down, restarts the session and scans again.
     */
    public void onConnectionFinished() {
        Logger4.debug(TAG, "finalInfoCommand Device info = " + BluetoothDeviceUtil.getDeviceInfo());
        if (getActivity() != null && getActivity().getIntent().getBooleanExtra("isServer", false)) {
            AppUtils.dismissDialog(getDialog());
            getActivity().getIntent().putExtra("isConnected", true);
            if (BluetoothDeviceUtil.getDevice() != null) {
                getActivity().getIntent().putExtra("device", BluetoothDeviceUtil.getDevice());

                UserSession.setLastPairedDevice(BluetoothDeviceUtil.getDevice().getName());

                BluetoothDeviceUtil.DeviceInfo deviceInfo = BluetoothDeviceUtil.getDeviceInfo();

                try {
                    // deviceName must be numeric for Long.parseLong. A parse failure is logged and
                    // skips only this configuration step; a null model or build becomes 0.
                    BluetoothDeviceInfo bluetoothDeviceinfo = BluetoothDeviceInfo.create(Long.parseLong(deviceInfo.deviceName), BluetoothDeviceUtil.getDevice().getAddress());

                    bluetoothDeviceinfo.configure(deviceInfo.hardwareRevision, deviceInfo.firmwareVersion,
                            deviceInfo.model == null ? 0 : Byte.parseByte(deviceInfo.model),
                            deviceInfo.firmwareBuild == null ? 0 : Integer.parseInt(deviceInfo.firmwareBuild));
                } catch (NumberFormatException e) {

                    Logger4.error(TAG, "Handled - parseMessage:" + e, e);
                }

                if (requestCode == 1200) {
                    Fragment targetFragment = getTargetFragment();
                    if (targetFragment != null) {
                        targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
                    } else {
                        Logger4.info(TAG, "finalInfoCommand - targetFragment is NULL");
                    }
                } else if (requestCode == 1002) {
                    ((DeviceSettingsActivity) getActivity()).onActivityResult(requestCode, Activity.RESULT_OK, getActivity().getIntent());

                } else if (requestCode == 1009) {
                    ((RoundSetUpActivity) getActivity()).onActivityResult(requestCode, Activity.RESULT_OK, getActivity().getIntent());
                } else if (requestCode == 1005) {
                    // Code 1005 goes to this fragment's own onActivityResult, which scans again or
                    // dismisses before the dismiss below.
                    onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
                } else {
                    ((CommandListener) getActivity()).handleIntentResult(getActivity().getIntent());
                }
            }
            dismiss();
        } else {
            // Not in server mode: an existing link is kept and its name saved as the last paired
            // device.
            if (bluetoothManager.isConnected()) {
                UserSession.setLastPairedDevice(BluetoothDeviceUtil.getDevice().getName());

                dismiss();
            } else {
                // No link: everything is torn down, the session restarted, and a new scan chosen
                // by refreshDiscoveryState.
                closeConnectionFinally();
                try {
                    ClassicBluetoothManager.getInstance().ensureReady();
                } catch (Exception e2) {
                    try {
                        ClassicBluetoothManager.getInstance().startSession(MelriRiaApplication.getInstance().getApplicationContext());
                    } catch (Exception e) {

                        Logger4.error(TAG, "Handled - finalinfoCommand:" + e, e);
                    }
                }
                if (connectedDevice != null) {
                    UserSession.setLastPairedDevice(connectedDevice.getName());
                }
                refreshDiscoveryState(true, false);
            }
        }
    }

    @Override
    public void onResume() {
        ErrorDialogResult.setActivity(getActivity());
        try {
            ClassicBluetoothManager.getInstance().ensureReady();
        } catch (Exception e2) {
            try {
                ClassicBluetoothManager.getInstance().startSession(MelriRiaApplication.getInstance().getApplicationContext());
            } catch (Exception e) {
                Logger4.exception(TAG, "Handled - onResume:" + e, e);
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        ErrorDialogResult.setActivity(getActivity());
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (connectionTimeoutHandler != null) {
                connectionTimeoutHandler.removeCallbacks(clientConnectRunnable);
            }
        } catch (Exception e) {
            Logger4.warning(TAG + ":Handled", e.getMessage());
        }

        try {
            ClassicBluetoothManager.getInstance().unregisterReceivers(MelriRiaApplication.getInstance().getApplicationContext());
        } catch (Exception e) {
            Logger4.warning(TAG + ":Handled", e.getMessage());
        }

        try {
            ClassicBluetoothManager.getInstance().removeListener();
        } catch (Exception e) {
            Logger4.warning(TAG + ":Handled", e.getMessage());
        }


        try {
            connectionListener = null;
            bluetoothManager.setListener(null, TAG);
        } catch (Exception e) {
            Logger4.warning(TAG + ":Handled", e.getMessage());
        }

        try {
            clientConnection.setListener(null);
        } catch (Exception e) {
            Logger4.warning(TAG + ":Handled", e.getMessage());
        }

        try {
            ClassicBluetoothManager.getInstance().setBluetoothListener(null);
        } catch (Exception e) {
            Logger4.warning(TAG + ":Handled", e.getMessage());
        }

        MelriRiaApplication.consume(this);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (!ClassicBluetoothManager.getInstance().isBluetoothOn()) {
            dismiss();
        } else {
            refreshDiscoveryState(true, false);
        }
    }

    /**
     * partialInfo asks for a pass over bonded devices before discovery, and force ignores an
     * existing link. For example, refresh passes (false, true), which always runs discovery.
     */
    public final void refreshDiscoveryState(boolean partialInfo, boolean force) {
        if (getActivity() == null) {
            return;
        }

        // With a live link and no force, nothing is redrawn; only connectedDevice is updated.
        if (bluetoothManager.isConnected() && !force) {
            if (BluetoothDeviceUtil.getDevice() != null) {
                connectedDevice = BluetoothDeviceUtil.getDevice();
            }
            return;
        }

        boolean isBondedCheck = false;
        // The bonded pass runs only if Bluetooth is on and the host intent is not in discover
        // mode.
        if (partialInfo && (ClassicBluetoothManager.getInstance().isBluetoothOn()) && !getActivity().getIntent().getBooleanExtra("isDiscover", false)) {
            resetDeviceList();
            // True when a bonded device has the name of the last connected one
            boolean isDeviceConnected = false;

            for (BluetoothDevice pairedDevice : (List<BluetoothDevice>) ClassicBluetoothManager.getInstance().getBondedDevices()) {
                if (pairedDevice.getName() != null && pairedDevice.getBondState() == BluetoothDevice.BOND_BONDED
                        && pairedDevice.getName().toLowerCase(Locale.US)
                        .contains("game")) {

                    isBondedCheck = true;
                    pairedDevices.add(pairedDevice);
                    deviceAdapter.setDevices(pairedDevices);
                    deviceAdapter.notifyDataSetChanged();
                    // Marks a match when a bonded game device has the saved last paired name;
                    // getLastPairedDevice must not return null here.
                    if (UserSession.getLastPairedDevice().equals(pairedDevice.getName())) {
                        isDeviceConnected = true;
                    }
                }
            }
            // With a match, the first collected device, which may not be the matching one, is
            // shown and connected in server mode. Without a match, connectedDevice is tried as a
            // client, and connectToDevice ignores null.
            if (isBondedCheck && !isDiscoverMode && isDeviceConnected) {
                showConnectingState((BluetoothDevice) pairedDevices.get(0));
                connectToDevice((BluetoothDevice) pairedDevices.get(0), true);
            } else if (isBondedCheck && !isDiscoverMode && !isDeviceConnected) {
                showConnectingState((BluetoothDevice) pairedDevices.get(0));
                connectToDevice(connectedDevice, false);
            } else {
                deviceList.setVisibility(View.VISIBLE);
                deviceNameText.setVisibility(View.GONE);
                deviceNameText.setText("");
                scanButton.setVisibility(View.GONE);
                warningText.setVisibility(View.GONE);
                titleText.setText(R.string.bluetooth_discover_device);
            }
        }
        // Discovery starts when the bonded pass was skipped or found no game device.
        if (!isBondedCheck) {
            ClassicBluetoothManager.getInstance().startDiscovery(discoveryListener);
            deviceList.setVisibility(View.VISIBLE);
            titleText.setText(R.string.bluetooth_discover_device);
            deviceNameText.setVisibility(View.GONE);
            deviceNameText.setText("");
            warningText.setVisibility(View.GONE);
            scanButton.setVisibility(View.GONE);

        }

        // The progress bar stays visible until onDiscoveryFinished or a connection result changes
        // it.
        progressBar.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.INVISIBLE);

    }

    public final void setListeners() {

        scanButton.setOnClickListener(view -> {
            onScanClicked(view);
        });
        cancelButton.setOnClickListener(view -> {
            onCancelClicked(view);
        });

        // The adapter is null when the dialog opened on an existing link, so the pair button
        // listener is skipped.
        if (deviceAdapter != null) {
            deviceAdapter.setOnPairClickListener(
                    position -> onPairButtonClick(position)
            );
        }
        deviceList.setOnItemClickListener((a, v, position, id) -> onDeviceItemClick(a, v, position, id));

        refreshButton.setOnClickListener(view -> {
            onRefreshClicked(view);
        });
    }

    /**
     * Refresh skips the bonded pass and forces discovery even while linked.
     */
    private void onRefreshClicked(View view) {
        refreshDiscoveryState(false, true);
    }

    /**
     * A bonded device is unpaired and the list scanned again. An unbonded one is paired, and the
     * outcome arrives through onBondStateChanged.
     */
    private void onPairButtonClick(final int position) {
        final BluetoothDevice device = (BluetoothDevice) pairedDevices.get(position);
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            try {
                ClassicBluetoothManager.getInstance().ensureReady();
            } catch (Exception e2) {
                try {
                    ClassicBluetoothManager.getInstance().startSession(MelriRiaApplication.getInstance().getApplicationContext());
                } catch (Exception e) {
                    Logger4.error(TAG, "Handled - setListener.onPairButtonClick:" + e, e);
                }
            }

            trackEvent("BLUETOOTH", "DEVICE UNPAIRED", device.getName());
            ClassicBluetoothManager.getInstance().unpairDevice(device);
            refreshDiscoveryState(false, true);
        } else {
            trackEvent("BLUETOOTH", "DEVICE PAIRED", device.getName());
            ClassicBluetoothManager.getInstance().pairDevice(device);
            progressBar.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.INVISIBLE);
            titleText.setText(R.string.bluetooth_connecting);
        }
    }

    /**
     * Runs 10 seconds after a "send" reply. It reports failure only if the upload progress is
     * still showing.
     */
    private void onFirmwareTimeout() {
        if (GameUploadUtil.isDialogShowing()) {
            Logger4.debug(TAG, "TIMING OUT");
            trackEvent("BLUETOOTH", "FIRMWARE UPDATE FAILED", connectedDevice.getName());
            DialogUtils.showSimpleError(getActivity(), getString(R.string.bluetooth_firmware_failed),
                    getString(R.string.bluetooth_firmware_try_later));
            hideFirmwareProgress();
        }
    }

    /**
     * The first "success" reply while a file path is pending sends the file and clears the path.
     * The next "success", with the path already empty, ends the update. A "send" reply arms a
     * timeout, and any other reply is a failure.
     */
    public void onFirmwareResult(HashMap firmwareResult) {
        if (firmwareResult.containsKey("AMT,FLFW") &&
                ((String[]) firmwareResult.get("AMT,FLFW"))[0].equals("success")) {
            // Let's send over the firmware file
            if (!TextUtils.isEmpty(firmwareFilePath)) {
                bluetoothManager.setFirmwareVersion("AMT,FLFW");
                String filePath = firmwareFilePath;
                firmwareFilePath = "";

                // The file goes through the client helper when bluetoothManager is not linked,
                // with the path in the slot sendCommand uses for hex text.
                if (clientConnection != null && !bluetoothManager.isConnected()) {
                    clientConnection.sendMessage(filePath, "AMT,FLFW");
                } else {
                    sendCommand("AMT,FLFW", filePath);
                }

            } else {
                trackEvent("BLUETOOTH", "FIRMWARE UPDATED SUCCESS", connectedDevice.getName());
                handleDisconnect(connectedDevice, "FirmWareUpdate");
                hideFirmwareProgress();
                firmwareUpdateInProgress = false;
                onConnectionFinished();
            }
        } else if (firmwareResult.containsKey("AMT,FLFW") &&
                ((String[]) firmwareResult.get("AMT,FLFW"))[0].equals("send")) {

            // Each "send" reply creates a new handler and runnable, and hideFirmwareProgress
            // removes only the newest one.
            Logger4.debug(TAG, "Setting timeout handler");
            firmwareTimeoutHandler = new Handler();
            firmwareTimeoutRunnable = () -> {
                onFirmwareTimeout();
            };
            firmwareTimeoutHandler.postDelayed(firmwareTimeoutRunnable, 10000);
        } else {
            // Failure closes the progress and this dialog before showing the error.
            hideFirmwareProgress();
            dismiss();
            trackEvent("BLUETOOTH", "FIRMWARE UPDATE FAILED", connectedDevice.getName());
            DialogUtils.showSimpleError(getActivity(), getString(R.string.bluetooth_firmware_failed),
                    getString(R.string.bluetooth_firmware_try_later));
        }
    }

    /**
     * Closes the upload progress and removes the pending firmware timeout, if one was armed.
     */
    public void hideFirmwareProgress() {
        Logger4.debug(TAG, "hiding progress dialog");
        GameUploadUtil.dismissDialog();

        if (firmwareTimeoutHandler != null) {
            Logger4.debug(TAG, "Removing CallBack");
            firmwareTimeoutHandler.removeCallbacks(firmwareTimeoutRunnable);
        }
    }

    /**
     * Declining the update ends the flow as if the firmware were current.
     */
    private void onUploadCancelClicked(View view) {
        AppUtils.dismissDialog(uploadDialog);
        onConnectionFinished();
    }

    /**
     * Drops an unconnected client link, makes sure the session is ready, stops the 30 second
     * retry, and then forces discovery.
     */
    private void onScanClicked(final View v) {
        try {
            if (clientConnection != null && !clientConnection.isConnected()) {
                closeConnectionFinally();
            }
        } catch (Exception e) {
            Logger4.warning(TAG + ":Handled", e.getMessage());
        }
        try {
            ClassicBluetoothManager.getInstance().ensureReady();
        } catch (Exception e2) {
            try {
                ClassicBluetoothManager.getInstance().startSession(MelriRiaApplication.getInstance().getApplicationContext());
            } catch (Exception e) {
                Logger4.error(TAG, "Handled - setListener:" + e, e);
            }
        }

        try {
            if (connectionTimeoutHandler != null) {
                connectionTimeoutHandler.removeCallbacks(clientConnectRunnable);
            }
        } catch (Exception e) {
            Logger4.error(TAG, "failed removing runnable:" + e, e);
        }

        refreshDiscoveryState(false, true);
    }

    /**
     * Schedules a log dump and dismisses. For the first two cancels the counter goes 0 to 1 and 1
     * to 2, and the info screen opens; from 2 onward it does not.
     */
    private void onCancelClicked(View v) {

        if (getActivity() == null) {
            return;
        }

        LogDumpService.scheduleDump("Bllogcat");
        dismiss();

        try {
            ErrorDialogResult.clearPending();
        } catch (Exception e) {
            Logger4.error(TAG, ":Handled" + e, e);
        }

        PreferenceStore prefs = PreferenceStore.getInstance();
        int count = prefs.getInt("pref_bluetooh_cancel", 0);
        if (count < 2) {
            PreferenceStore.Editor prefsEditor = prefs.edit();
            count++;
            prefsEditor.putInt("pref_bluetooh_cancel", count);
            prefsEditor.apply();
            startActivity(new Intent(getActivity(), BluetoothInfoActivity.class));
        }
    }

    /**
     * A success reply flips the flag, and when it turns on the firmware command built from
     * firmwareFilePath is sent. Any other reply asks again after 5 seconds, repeating until a
     * success.
     */
    public void onBtClientResult(HashMap firmwareResult) {
        if (firmwareResult.containsKey("AMT,BTCLIENT") &&
                ((String[]) firmwareResult.get("AMT,BTCLIENT"))[0].equals("success")) {
            // Toggles on every success; the file command is sent only when it turns on
            firmwareUpdateInProgress = !firmwareUpdateInProgress;
            if (firmwareUpdateInProgress) {
                // Now we can start sending the file
                String firmwareCommand = BluetoothDeviceUtil.buildFirmwareCommand(firmwareFilePath);
                if (!TextUtils.isEmpty(firmwareCommand)) {
                    sendCommand(firmwareCommand, BluetoothDeviceUtil.buildChecksumCommand(firmwareCommand));
                }
            }
        } else {
            Handler handler = new Handler();
            handler.postDelayed(() -> requestBtClient(), 5000);
        }
    }

    /**
     * Sends the request whose reply onBtClientResult handles.
     */
    private void requestBtClient() {
        sendCommand("AMT,BTCLIENT,1", BluetoothDeviceUtil.buildChecksumCommand("AMT,BTCLIENT,1"));
    }
}
