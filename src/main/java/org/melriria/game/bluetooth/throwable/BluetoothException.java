/*
 * Root checked exception for Bluetooth failures, created with or without a message.
 */
package org.melriria.game.bluetooth.throwable;

public class BluetoothException extends Exception {

    public BluetoothException() {
        super();
    }

    public BluetoothException(final String msg) {
        super(msg);
    }
}
