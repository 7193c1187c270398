/*
 * Unchecked Bluetooth exception that can wrap another throwable as its cause, or carry a message
 * or nothing.
 */
package org.melriria.game.bluetooth.throwable;

public class BluetoothRunTimeException extends RuntimeException {

    public BluetoothRunTimeException(){
        super();
    }

    public BluetoothRunTimeException(final String msg){
        super(msg);
    }

    public BluetoothRunTimeException(Throwable cause){
        super(cause);
    }


}
