/*
 * Unchecked exception for local Bluetooth failures, with a fixed serial version id so serialized
 * instances stay compatible.
 */
package org.melriria.game.bluetoothservices;

public class LocalBluetoothException extends RuntimeException {

    private static final long serialVersionUID = -7732351824023191864L;

    public LocalBluetoothException() {
        super();
    }

    public LocalBluetoothException(final String msg) {
        super(msg);
    }

}
