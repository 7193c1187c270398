package org.melriria.game.bluetooth.throwable;

/**
 * Exception to indicate that Bluetooth is not supported on the platform.
 */
public class BluetoothNotSupportException extends BluetoothException {

    /**
     * The no-argument constructor leaves getMessage() returning null.
     */
    public BluetoothNotSupportException() {
        super();
    }

    public BluetoothNotSupportException(final String msg) {
        super(msg);
    }

}
