/*
 * Models a link to one Bluetooth device, handing the device to BluetoothChannel and overriding its
 * connection, close, handle and observe methods.
 */
package unnamed;

import io.reactivex.Observable;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * A link to a single bluetooth device.
 */
public class BluetoothDeviceLink extends BluetoothChannel {
  public BluetoothDeviceLink(Context context, BluetoothDevice device) {
    super(device);
    throw new RuntimeException("Not implemented");
  }


  @Override public boolean isConnected() {
    throw new RuntimeException("Not implemented");
  }

  @Override public void close() {
    throw new RuntimeException("Not implemented");
  }

  /**
   * Narrows a generic Message2 to DeviceEvent and routes it to the typed overload; a message of
   * any other type fails the cast with ClassCastException.
   */
  @Override
  public void handle(Message2 message) {
    handle((DeviceEvent) message);
  }

  @Override public Observable observe() {
    throw new RuntimeException("Not implemented");
  }

  @Override public Observable observe(long delayMs) {
    throw new RuntimeException("Not implemented");
  }

  public void handle(DeviceEvent event) {
    throw new RuntimeException("Not implemented");
  }
}
