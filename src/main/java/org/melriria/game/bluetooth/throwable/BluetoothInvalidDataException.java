/*
 * Checked Bluetooth exception for received data that is not valid, created with or without a
 * message.
 */
package org.melriria.game.bluetooth.throwable;

public class BluetoothInvalidDataException extends BluetoothException {

    public BluetoothInvalidDataException() {
        super();
    }

    public BluetoothInvalidDataException(final String msg) {
        super(msg);
    }

}
