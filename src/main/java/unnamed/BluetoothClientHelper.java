package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.melriria.game.bluetoothservices.LocalBluetoothException;

/**
 * An RFCOMM link to the classic GPS device, as the server that the device connects to (create with
 * a connection count) or as the client that connects to a device. Text goes out as the device's
 * commands ("$AMT,...*CS"); what comes in is handed to the listener in chunks, with their size.
 */
public class BluetoothClientHelper {

    private static final String TAG = "BluetoothClientHelper";
    private static final Map<UUID, BluetoothClientHelper> servers = new HashMap<>();

    private final UUID uuid;
    private final BluetoothDevice remote;
    private final int maxConnections;
    private volatile BluetoothListener listener;
    private volatile BluetoothServerSocket serverSocket;
    private volatile BluetoothSocket socket;
    private volatile OutputStream output;
    private volatile boolean closed;

    private BluetoothClientHelper(UUID uuid, BluetoothDevice remote, int maxConnections) {
        this.uuid = uuid;
        this.remote = remote;
        this.maxConnections = maxConnections;
    }

    /** The listening side for the service uuid, made once. */
    public static synchronized BluetoothClientHelper create(UUID uuid, int maxConnections) {
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            throw new LocalBluetoothException("Bluetooth not present on device");
        }
        BluetoothClientHelper helper = servers.get(uuid);
        if (helper == null || helper.closed) {
            helper = new BluetoothClientHelper(uuid, null, maxConnections);
            servers.put(uuid, helper);
        }
        return helper;
    }

    /** The listening side for the service uuid, if one was made. */
    public static synchronized BluetoothClientHelper getInstance(UUID uuid, int maxConnections) {
        return servers.get(uuid);
    }

    /** A link that connects to the device. */
    public static BluetoothClientHelper create(UUID uuid, BluetoothDevice device) {
        if (device == null) {
            throw new LocalBluetoothException("No device to connect to");
        }
        return new BluetoothClientHelper(uuid, device, 1);
    }

    public void setMessageReceiver(BluetoothListener listener) {
        this.listener = listener;
    }

    public void setListener(BluetoothListener listener) {
        this.listener = listener;
    }

    /** The server socket while the helper waits for the device (null otherwise). */
    public BluetoothServerSocket getServerSocket() {
        return serverSocket;
    }

    /** The connected socket (null before a connection). */
    public BluetoothSocket getSocket() {
        return socket;
    }

    /** Waits, on a thread of its own, for the device to connect. */
    public void startListening() {
        if (isConnected() || serverSocket != null) {
            return;
        }
        closed = false;
        try {
            serverSocket = BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord("GPS device", uuid);
        } catch (IOException e) {
            throw new LocalBluetoothException("Cannot listen: " + e.getMessage());
        }
        BluetoothServerSocket listening = serverSocket;
        new Thread(() -> {
            try {
                BluetoothSocket accepted = listening.accept();
                closeServerSocket();
                socket = accepted; // the listener answers the connection with a command
                output = accepted.getOutputStream();
                BluetoothListener l = listener;
                if (l != null) {
                    l.onDeviceConnected(accepted.getRemoteDevice());
                }
                run(accepted);
            } catch (IOException e) {
                closeServerSocket();
                if (!closed) {
                    BluetoothListener l = listener;
                    if (l != null) {
                        l.onConnectingError(null);
                    }
                }
            }
        }, TAG + " accept").start();
    }

    /** Connects to the device, on a thread of its own. */
    public void connect() {
        closed = false;
        new Thread(() -> {
            BluetoothSocket connecting = null;
            try {
                connecting = remote.createRfcommSocketToServiceRecord(uuid);
                connecting.connect();
                socket = connecting;
                output = connecting.getOutputStream();
                BluetoothListener l = listener;
                if (l != null) {
                    l.onConnected(remote);
                }
                run(connecting);
            } catch (IOException e) {
                Logger4.warn(TAG, "connect failed", e);
                if (connecting != null) {
                    try {
                        connecting.close();
                    } catch (IOException ignored) {
                    }
                }
                BluetoothListener l = listener;
                if (l != null) {
                    l.onConnectingError(remote);
                }
            }
        }, TAG + " connect").start();
    }

    private void run(BluetoothSocket connected) throws IOException {
        socket = connected;
        output = connected.getOutputStream();
        InputStream input = connected.getInputStream();
        BluetoothDevice device = connected.getRemoteDevice();
        byte[] buffer = new byte[1024];
        try {
            int read;
            while ((read = input.read(buffer)) > 0) {
                BluetoothListener l = listener;
                if (l != null) {
                    l.onMessageReceived(device, new String(buffer, 0, read, StandardCharsets.ISO_8859_1), Integer.toString(read));
                }
            }
        } catch (IOException e) {
            Logger4.debug(TAG, "link ended: " + e.getMessage());
        }
        try {
            connected.close();
        } catch (IOException ignored) {
        }
        socket = null;
        output = null;
        BluetoothListener l = listener;
        if (l != null) {
            l.onDisconnected(device);
        }
    }

    public boolean isConnected() {
        return socket != null;
    }

    /** Sends a command to the device; the plain text is for the log. */
    public void send(String command, String text) {
        OutputStream out = output;
        if (out == null) {
            Logger4.warn(TAG, "not connected, dropped " + text);
            return;
        }
        try {
            out.write(command.getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        } catch (IOException e) {
            Logger4.warn(TAG, "send failed: " + text, e);
        }
    }

    public void sendMessage(String command, String text) {
        send(command, text);
    }

    public void close() {
        closed = true;
        closeServerSocket();
        BluetoothSocket s = socket;
        socket = null;
        output = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void closeServerSocket() {
        BluetoothServerSocket s = serverSocket;
        serverSocket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
