package org.melriria.game.bluetooth.throwable;

/**
 * Exception to indicate a timeout occurred when using Bluetooth.
 */
public class BluetoothTimeoutException extends BluetoothRunTimeException {

}
