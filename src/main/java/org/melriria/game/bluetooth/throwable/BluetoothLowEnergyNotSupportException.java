package org.melriria.game.bluetooth.throwable;

/**
 * Exception to indicate that Bluetooth Low Energy is not supported on the
 * platform.
 */
public class BluetoothLowEnergyNotSupportException extends BluetoothNotSupportException {

    /**
     * Extends BluetoothNotSupportException, so handlers catching that type also receive this one.
     */
    public BluetoothLowEnergyNotSupportException() {
        super();
    }

    public BluetoothLowEnergyNotSupportException(final String msg) {
        super(msg);
    }

}
