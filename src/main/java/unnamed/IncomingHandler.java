package unnamed;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Takes BluetoothConnectionService's replies (what = 5) for BluetoothFirmwareManager: a chunk of the
 * device's answer ("bluetooth_input_data"), or the connection state ("isConnected").
 */
public class IncomingHandler extends Handler {

    private final BluetoothFirmwareManager manager;

    public IncomingHandler(BluetoothFirmwareManager manager) {
        super(Looper.getMainLooper()); // the main thread's, whichever thread built the manager
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what != 5) {
            super.handleMessage(message);
            return;
        }
        Bundle data = message.getData();
        BluetoothDevice device = data.getParcelable("device");
        BluetoothListener listener = manager.mListener;
        if (data.containsKey("bluetooth_input_data")) {
            if (listener != null) {
                listener.onMessageReceived(device, data.getString("bluetooth_input_data"), data.getString("bluetooth_input_data_size"));
            }
        } else if (data.containsKey("isConnected")) {
            boolean connected = data.getBoolean("isConnected");
            boolean wasConnected = manager.connected; // each INFO reply says connected again: a listener hears it once
            manager.setConnected(connected);
            if (connected) {
                BluetoothDeviceUtil.setDevice(device); // the device the screens talk to
            }
            if (listener != null) {
                if (connected && !wasConnected) {
                    listener.onConnected(device);
                } else if (!connected) {
                    listener.onDisconnected(device);
                }
            }
        }
    }
}
