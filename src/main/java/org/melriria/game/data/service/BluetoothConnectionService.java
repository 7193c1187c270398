/*
 * Keeps a Classic Bluetooth listening link to one device and relays traffic between that device
 * and client Messengers bound to this service. On creation it starts a session with the Bluetooth
 * manager and, if Bluetooth is reported on, starts listening through a client helper. When a
 * device connects, it sends an info command and arms a 30-second timeout that restarts listening.
 * Incoming chunks are gathered in inputBuffer and passed through the service's own Messenger to
 * ServiceHandler, which copies them to every client. When a chunk ends a response, a single-thread
 * executor parses the buffer and marks the link connected, and every client is notified through a
 * static flag and status messages.
 */
package org.melriria.game.data.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.melriria.game.MelriRiaApplication;
import org.melriria.game.bluetoothservices.LocalBluetoothException;

import unnamed.AppUtils;
import unnamed.BluetoothClientHelper;
import unnamed.BluetoothDeviceUtil;
import unnamed.BluetoothListener;
import unnamed.ClassicBluetoothManager;
import unnamed.Logger4;

public class BluetoothConnectionService extends Service {

    public static String TAG = AppUtils.getClassName(BluetoothConnectionService.class);
    /**
     * Static, so the value is shared by every instance and readable from the static ServiceHandler
     * through isConnected().
     */
    private static boolean connected = false;
    /**
     * Runs InfoResponseTask jobs one at a time, in the order they are submitted; onDestroy casts
     * it back to ExecutorService to shut it down.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Synchronized list, but iterating it still needs the list's own lock, which every broadcast
     * loop in this class takes with synchronized (clients).
     */
    private final List clients = Collections.synchronizedList(new ArrayList());
    /**
     * Its binder is what onBind returns, and the listener also sends device data to it, so clients
     * and device input both pass through ServiceHandler.
     */
    public final Messenger messenger = new Messenger(new ServiceHandler(this, clients));
    BluetoothDevice device;
    /**
     * The command most recently sent to the device; an empty value means no reply is pending, and
     * onMessageReceived then treats any input as a complete response.
     */
    String lastCommand = "";
    /**
     * A running total of the counts reported with incoming chunks; nothing in this class resets
     * it.
     */
    long receivedSize = 0;
    String statusText = "";
    /**
     * Written by the listener callbacks, the executor and the timeout, and read by ServiceHandler;
     * while it is true, send requests from clients are dropped.
     */
    volatile boolean connecting = false;
    private BluetoothClientHelper mClientHelper;
    BluetoothListener bluetoothListener = new BluetoothListener() {

        @Override
        public void onDisconnected(BluetoothDevice device) {
            Logger4.debug("ServiceDisconnect", "receivedDisconnection:" + (device != null ? device.toString() : ""));
            // Status code 5 carries the new state plus the lost device to every registered client.
            setConnected(false);
            Message message = Message.obtain(null, 5);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isConnected", isConnected());
            bundle.putParcelable("device", device);
            message.setData(bundle);
            synchronized (clients) {
                // Walking backwards from the end lets iterator.remove drop a client whose process
                // is gone without shifting the entries still to be visited.
                ListIterator<Messenger> iterator =
                        clients.listIterator(clients.size());
                while (iterator.hasPrevious()) {
                    try {
                        Logger4.debug(TAG, "sending response to client");
                        // Each client gets its own copy, because a Message object cannot be queued
                        // twice.
                        iterator.previous().send(Message.obtain(message));
                    } catch (RemoteException e) {
                        iterator.remove();
                    }
                }
            }

            try {
                // Listening is restarted only for a device that reports a name; with a null device
                // or an empty name, the clients are told and nothing else happens.
                if (device == null || TextUtils.isEmpty(device.getName())) {
                    return;
                }

                waitForConnection();
            } catch (Exception e) {
                Logger4.error(TAG, "Handled - onDisconnect:" + e, e);
            }

        }

        @Override
        public void onMessageReceived(BluetoothDevice device, String data, String count) {
            if (data != null) {
                // Chunks build up here until a response is complete; the buffer is only cleared
                // after a parse job has been handed to the executor.
                inputBuffer = inputBuffer + data;
                receivedSize += Long.valueOf(count);

                // Data without a pending command is treated as a complete response
                if (TextUtils.isEmpty(lastCommand)) {
                    // An unsolicited chunk is closed off so it is handled as a whole response: for
                    // example, "OK" becomes "OK\r\n__*<cr>*__" with the command
                    // "bluetooth_device_have_tag", so the check below fires and lastCommand is
                    // cleared again.
                    data += "\r\n" + "__*<cr>*__";
                    lastCommand = "bluetooth_device_have_tag";
                }

                // Code 4 goes to this service's own ServiceHandler, which builds one copy per
                // client with the same bundle keys.
                Message message = Message.obtain(null, 4, data);
                Bundle bundle = new Bundle();

                bundle.putString("bluetooth_input_data_command", lastCommand);
                if (device != null) {
                    bundle.putParcelable("device", device);
                    if (!TextUtils.isEmpty(count)) {
                        bundle.putString("bluetooth_input_data_size", count);
                    }
                } else {
                    if (!TextUtils.isEmpty(count)) {
                        bundle.putString("bluetooth_input_data_size", count);
                    }
                }
                message.setData(bundle);
                try {
                    messenger.send(message);
                } catch (RemoteException e) {
                    Logger4.debug(TAG, "Handled - onMesageReceived:" + e);
                }

                // A response is processed when its end marker arrives; for an AMT,FLRCK command
                // every chunk is handed over at once, and lastCommand stays set, so later chunks
                // of the same command also match.
                if (data.contains("__*<cr>*__") || lastCommand.contains("AMT,FLRCK")) {
                    // The command, buffer and size are passed in as values because the task runs
                    // later on the executor, after these fields have been reset.
                    executor.execute(new InfoResponseTask(lastCommand, inputBuffer, "" + receivedSize));
                    inputBuffer = "";
                    if (data.contains("__*<cr>*__")) {
                        lastCommand = "";
                    }
                }
            }
        }

        @Override
        public void onDeviceConnected(BluetoothDevice device) {
            Logger4.debug("Service DeviceConnected", statusText);
            // Kept so that onConnected can include the device in its status message.
            BluetoothConnectionService.this.device = device;
            onDeviceChanged();
            // Holds off client commands until InfoResponseTask sees the info reply or the timeout
            // fires.
            connecting = true;
            // Sets lastCommand to "AMT,INFO,0", so the reply is matched by InfoResponseTask.
            sendMessage("AMT,INFO,0",
                    BluetoothDeviceUtil.buildChecksumCommand("AMT,INFO,0"));

            // If onConnected has not removed it within 30000 ms, timeoutRunnable clears connecting
            // and listens again.
            handler.postDelayed(timeoutRunnable, 30000L);
        }

        @Override
        public void onConnectingError(BluetoothDevice device) {
            Logger4.debug("Service ConnectingError", "out");
            connecting = false;
            // Tears down the helper and the manager session; if the manager cannot be made ready,
            // a new session is started and the listener is registered again.
            closeClientHelper();
            try {
                ClassicBluetoothManager.getInstance().ensureReady();
            } catch (Exception e) {
                initializeLocalManager();
            }
            // Clearing the helper makes startConnection build a new one instead of reusing the
            // failed one.
            mClientHelper = null;
            startConnection();

            // Clients are only told about a drop when there was a device or the link was marked
            // connected.
            if (device != null || isConnected()) {
                Logger4.debug("disconnect", "receivedDisconnection:" + (device != null ? device.toString() : "no device"));
                setConnected(false);
                Message message = Message.obtain(null, 5);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isConnected", isConnected());
                bundle.putParcelable("device", device);
                message.setData(bundle);
                synchronized (clients) {
                    ListIterator<Messenger> iterator =
                            clients.listIterator(clients.size());
                    while (iterator.hasPrevious()) {
                        try {
                            Logger4.debug(TAG, "sending response to client");
                            iterator.previous().send(Message.obtain(message));
                        } catch (RemoteException e) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
    };
    /**
     * Created with no Looper argument, so it binds to the thread that builds the service, and
     * timeoutRunnable runs there.
     */
    Handler handler = new Handler();
    private String inputBuffer = "";

    /**
     * Read by ServiceHandler to decide whether a client's send request is passed on.
     */
    boolean isConnecting() {
        return connecting;
    }

    public void onDeviceChanged() {
        Logger4.debug("device changed", "");
    }

    /**
     * Called from InfoResponseTask on the executor thread; it cancels the timeout, stores the
     * parsed device info, and then tells every client the link is up.
     */
    public void onConnected(HashMap map) {
        Logger4.debug(TAG, "Connected");
        handler.removeCallbacks(timeoutRunnable);
        // The map must hold a String[] under "AMT,INFO,0", which InfoResponseTask puts there.
        BluetoothDeviceUtil.setDeviceInfo(new BluetoothDeviceUtil.DeviceInfo((String[]) map.get("AMT,INFO,0")));
        setConnected(true);
        Message message = Message.obtain(null, 5);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isConnected", isConnected());
        bundle.putParcelable("device", device);
        message.setData(bundle);
        synchronized (clients) {
            ListIterator<Messenger> iterator =
                    clients.listIterator(clients.size());
            while (iterator.hasPrevious()) {
                try {
                    Logger4.debug(TAG, "sending response to client");
                    iterator.previous().send(Message.obtain(message));
                } catch (RemoteException e) {
                    iterator.remove();
                }
            }
        }
    }

    /*
     * Timeout device
     * */
    Runnable timeoutRunnable = () -> {
        // Runs on handler 30 seconds after onDeviceConnected unless onConnected removes it first.
        Logger4.debug("deviceTimeOut", "timeout:" + statusText);

        waitForConnection();
    };

    /**
     * A failure while closing the helper, including a null helper, is only logged, so endSession
     * still runs.
     */
    public void closeClientHelper() {
        Logger4.debug(TAG, "Closing mClientHelper");
        try {
            mClientHelper.close();
        } catch (Exception e) {
            Logger4.error(TAG, "Closing mClientHelper error:" + e, e);
        }
        Logger4.debug(TAG, "Closing mClientHelper Success");

        ClassicBluetoothManager.getInstance().endSession();
        Logger4.debug(TAG, "endSession LocalBluetoothManager");
    }

    /**
     * Clears connecting first, so client commands are accepted again while listening restarts.
     */
    public void waitForConnection() {
        Logger4.debug(TAG, "wait connection");
        connecting = false;
        startConnection();
    }

    /**
     * Starts the session on the application context rather than the service, and registers
     * bluetoothListener for callbacks; any failure is logged and ignored.
     */
    private void initializeLocalManager() {
        try {
            final ClassicBluetoothManager localBluetoothManager = ClassicBluetoothManager.getInstance();
            localBluetoothManager.startSession(MelriRiaApplication.getInstance().getApplicationContext());
            localBluetoothManager.setBluetoothListener(bluetoothListener);
        } catch (Exception e) {
            Logger4.warn(TAG, "Handled - initializeLocalManager:" + e, e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initializeLocalManager();

        // With Bluetooth off, no listening is started here.
        if (!ClassicBluetoothManager.getInstance().isBluetoothOn()) {
            return;
        }

        startConnection();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger4.debug(TAG, "onDestroy");
        // The static flag is cleared, and the listener is detached from both the helper and the
        // manager before closing, so no callback arrives during teardown.
        setConnected(false);
        if (mClientHelper != null) {
            mClientHelper.setMessageReceiver(null);
        }

        ClassicBluetoothManager.getInstance().setBluetoothListener(null);
        bluetoothListener = null;
        handler.removeCallbacks(timeoutRunnable);
        closeClientHelper();
        ((ExecutorService) executor).shutdown();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients talk to the service only through the message codes handled by ServiceHandler.
        return messenger.getBinder();
    }


    /**
     * Builds the helper once with a fixed UUID and reuses it afterwards; both branches attach the
     * listener again before listening, and a LocalBluetoothException is only logged.
     */
    void startConnection() {
        Logger4.debug(TAG, "wait connection Called");
        try {
            if (mClientHelper == null) {
                Logger4.debug(TAG, "initializeUI mClientHelper connection Called");

                mClientHelper = BluetoothClientHelper.create(UUID.fromString("22c421c5-3d32-4c2c-8554-9a6d10a1ed07"), 1);

                Logger4.debug(TAG, "set mClientHelper msg receiver");
                mClientHelper.setMessageReceiver(bluetoothListener);
                Logger4.debug(TAG, "mClientHelper wait");
                mClientHelper.startListening();

            } else {
                Logger4.debug(TAG, "mClientHelper not null");
                Logger4.debug(TAG, "set mClientHelper msg receiver");
                mClientHelper.setMessageReceiver(bluetoothListener);
                Logger4.debug(TAG, "mClientHelper wait");
                mClientHelper.startListening();
            }
        } catch (LocalBluetoothException e) {
            Logger4.error(TAG, "Handled - startConnection:" + e, e);
        }

    }

    /**
     * lastCommand is recorded first so the reply is matched to it; an empty hex form is built from
     * the plain command, and with no helper the command is not sent, although lastCommand is still
     * changed.
     */
    public void sendMessage(String sendData, String sendDataCommandHex) {
        lastCommand = sendData;
        Logger4.debug("clientHelper", "sendMessage");

        if (TextUtils.isEmpty(sendDataCommandHex)) {
            sendDataCommandHex = BluetoothDeviceUtil.buildChecksumCommand(sendData);
        }

        if (mClientHelper != null) {
            mClientHelper.send(sendDataCommandHex, sendData);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so the system recreates the service after killing it.
        return Service.START_STICKY;
    }

    /**
     * Static, so it holds no hidden reference to the service; the service is passed in explicitly,
     * together with the shared client list. Codes: 1 registers, 2 unregisters, 3 sends a command,
     * 4 spreads device input.
     */
    static class ServiceHandler extends Handler {

        final BluetoothConnectionService service;


        final List clients;

        public ServiceHandler(BluetoothConnectionService service, List clients) {
            this.service = service;
            this.clients = clients;
        }

        @Override
        public void handleMessage(Message message) {

            switch (message.what) {
                case 1:
                    // Adding is not checked for duplicates, so a Messenger registered twice
                    // receives every broadcast twice.
                    clients.add(message.replyTo);
                    Logger4.debug(TAG, "RegisterServiceForClient");
                    Message reply = Message.obtain(null, 5);
                    Bundle replyData = new Bundle();
                    // The first reply carries only the current state, without a device.
                    replyData.putBoolean("isConnected", isConnected());
                    reply.setData(replyData);

                    try {
                        message.replyTo.send(reply);
                    } catch (RemoteException e) {
                        Logger4.debug(TAG, "Handled - handleMessage:" + e);
                    }
                    break;
                case 2:
                    // Removes only the first matching entry.
                    clients.remove(message.replyTo);
                    Logger4.debug(TAG, "UnRegisterServiceForClient");
                    break;
                case 3:
                    String sendData = message.getData().getString("bluetooth_send_data");
                    String sendDataCommandHex = message.getData().getString("bluetooth_device_data_command_hex");
                    // Commands that arrive while a connection is being confirmed are dropped, not
                    // queued.
                    if (!service.isConnecting()) {
                        service.sendMessage(sendData, sendDataCommandHex);
                    }
                    break;
                case 4:
                    synchronized (clients) {
                        ListIterator<Messenger> iterator =
                                clients.listIterator(clients.size());
                        while (iterator.hasPrevious()) {
                            try {
                                Message message1 = Message.obtain(null, 5);
                                Bundle bundle = new Bundle();

                                // A new bundle is built for each client, carrying the device,
                                // data, command and size taken from the code 4 message.
                                bundle.putParcelable("device", message.getData().getParcelable("device"));

                                bundle.putString("bluetooth_input_data", (String) message.obj);
                                bundle.putString("bluetooth_input_data_command", message.getData().getString("bluetooth_input_data_command"));
                                bundle.putString("bluetooth_input_data_size", message.getData().getString("bluetooth_input_data_size"));
                                message1.setData(bundle);
                                iterator.previous().send(message1);
                            } catch (RemoteException e) {
                                iterator.remove();
                            }
                        }
                    }
                default:
                    super.handleMessage(message);
                    break;

            }// end of switch message
        }
    }// end of handler class


    /**
     * An inner class so that it can clear connecting and call onConnected; the payload is command,
     * buffer and size, in that order, and the size is not read.
     */
    public class InfoResponseTask implements Runnable {
        final String[] payload;

        InfoResponseTask(String... payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            String lastCommand = payload[0];
            String inputBuffer = payload[1];
            HashMap map = new HashMap();
            // This reads as A || (B && !C): "AMT,INFO,0" as the command always matches;
            // "bluetooth_device_have_tag" with a buffer holding "AMT,INFO,0" matches; an AMT,FLRCK
            // command never matches through the buffer.
            if (lastCommand.equals("AMT,INFO,0") ||
                    (inputBuffer.contains("AMT,INFO,0")) && !lastCommand.contains("AMT,FLRCK")) {
                // Lets client commands through again before clients are told the link is up.
                connecting = false;
                map.put("AMT,INFO,0", BluetoothDeviceUtil.splitDeviceInfo(inputBuffer));
                onConnected(map);
            }
        }
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setConnected(boolean connected) {
        BluetoothConnectionService.connected = connected;
    }
}
