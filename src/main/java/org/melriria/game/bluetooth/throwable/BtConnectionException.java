/*
 * Checked Bluetooth exception for connection failures, which must be created with a message.
 */
package org.melriria.game.bluetooth.throwable;

public class BtConnectionException extends BluetoothException {

    public BtConnectionException(final String msg) {
        super(msg);
    }
}
