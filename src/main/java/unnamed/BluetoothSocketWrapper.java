/*
 * Adapts a BleConnection to the BluetoothChannel interface and delegates connection state,
 * closing, streaming and state changes to it. Events read in pass through convertIncoming and
 * outgoing messages through sendMessage. Both copy the event's uuid array and rewrite its first
 * entry to the id of the AccessMode it resolves to, so the caller's event stays untouched.
 * connect, send and isActive simply forward to read, deliver and isConnected.
 */
package unnamed;

import io.reactivex.Observable;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.Arrays;

import org.melriria.game.bluetooth.throwable.BluetoothRunTimeException;

/**
 * wraps a connection and converts the access mode of the messages going through it
 */
public class BluetoothSocketWrapper extends BluetoothChannel{

    public final BleConnection socket;

    /**
     * Includes the instance hash so that log lines from different wrappers can be told apart.
     */
    public final String tag=AppUtils.getClassName(BluetoothSocketWrapper.class)+"["+hashCode()+"]";


    public BluetoothSocketWrapper(Context context, BleConnection socket) {
        super(socket.getKey());

        this.socket = socket;
    }

    @Override
    public boolean isConnected() {
        return socket.isConnected();
    }

    @Override
    public void deliver(Message2 msg) {
        // Casts to DeviceEvent, so any other Message2 fails with ClassCastException.
        sendMessage( (DeviceEvent) msg);
    }

    @Override
    public Observable read(long timeout) {
        return socket.read(timeout).map(msg -> {
            return convertIncoming( (DeviceEvent) msg);
        });
    }

    public final DeviceEvent convertIncoming(DeviceEvent e){

        // The copy keeps the incoming event's array unmodified; an empty uuid array fails at
        // uuids[0].
        String[] uuids=Arrays.copyOf(e.getUuids(),e.getUuids().length);
        byte[]data=e.getData();
        switch (AccessMode.fromId(uuids[0])){
            case NOTIFY:
                throw new BluetoothRunTimeException("this socket cannot receive notification messages");
            case READ:
                uuids[0]= AccessMode.READ.id;
                break;
            case WRITE:
                uuids[0]= AccessMode.WRITE.id;
                break;
        }
        return new DeviceEvent(e.getDevice(),uuids,data);
    }

    public void sendMessage(DeviceEvent e){

        String[] modifiedKeys=Arrays.copyOf(e.getUuids(),e.getUuids().length);
        byte[] data=e.getData();
        boolean hasResponse=e.isSecure();
        // Unlike convertIncoming, NOTIFY is not rejected here; a mode with no case keeps its first
        // uuid as it is.
        switch (AccessMode.fromId(modifiedKeys[0])){
            case READ:
                modifiedKeys[0]= AccessMode.READ.id;
                break;
            case WRITE:
                modifiedKeys[0]=AccessMode.WRITE.id;
                break;
        }
        DeviceEvent e2=new DeviceEvent(e.getDevice(),modifiedKeys,data,hasResponse);

        socket.deliver(e2);//use the modified one to send it!
    }

    @Override
    public void close() {
        socket.close();
    }

    @Override
    public Observable stream() {
        return socket.stream();
    }

    // The members that FileTransferSocket uses on its write link.

    @Override
    public Observable<ConnectionState> observeStateChange() {
        return socket.observeStateChange();
    }

    @Override
    public Observable<DeviceEvent> connect(long timeout) {
        // Opens nothing itself: it returns the converted read stream of the wrapped connection.
        return read(timeout);
    }

    @Override
    public void send(Message2 msg) {
        deliver(msg);
    }

    @Override
    public boolean isActive() {
        return isConnected();
    }
}
