package unnamed;

import android.content.Context;

import org.melriria.game.bluetooth.throwable.BluetoothNotSupportException;

/** Gives the app's Bluetooth controller: the BLE links of BleManager behind BluetoothController. */
public final class BluetoothConnectorProvider {

    private BluetoothConnectorProvider() {
    }

    /** A controller; throws when the phone has no Bluetooth. */
    public static BluetoothController create(Context context) throws BluetoothNotSupportException {
        ActionRepository.checkBluetoothSupported();
        return new BluetoothController(context, BleManager.getInstance(context));
    }

    /** The app's controller. */
    public static BluetoothController get(Context context) throws BluetoothNotSupportException {
        ActionRepository.checkBluetoothSupported();
        return BluetoothController.getInstance();
    }

    public static BluetoothController provide(Context context) throws BluetoothNotSupportException {
        return get(context);
    }
}
