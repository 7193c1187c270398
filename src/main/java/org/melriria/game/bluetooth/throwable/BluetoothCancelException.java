/*
 * Checked exception for a cancelled Bluetooth connection, carrying only a message.
 */
package org.melriria.game.bluetooth.throwable;

public class BluetoothCancelException extends BtConnectionException {

    public BluetoothCancelException(final String msg) {
        super(msg);
    }
}
