/*
 * Bluetooth channel bound to a device. Its one working path is write, which casts the message to
 * DeviceEvent and passes it to sendMessage. The Context argument is accepted but not stored.
 */
package unnamed;

import io.reactivex.Observable;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

public class BluetoothConnection extends BluetoothChannel {
    
    public BluetoothConnection(Context ctx, BluetoothDevice device) {
        super(device);
    }
    
    public void sendMessage(DeviceEvent event) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public void close() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public Observable read() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public Observable readWithTimeout(long timeout) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public boolean isOpen() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public void write(Message2 message) {
        // The cast throws ClassCastException for any Message2 that is not a DeviceEvent.
        sendMessage((DeviceEvent) message);
    }
}
