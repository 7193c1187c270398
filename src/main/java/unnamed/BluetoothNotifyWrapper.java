/*
 * Presents a BleConnection as a BluetoothChannel that sends and receives NOTIFY-framed
 * DeviceEvents. Outgoing messages get the NOTIFY id added as the first uuid. Incoming messages
 * must carry that id first, and it is removed before the event is passed on. Connection state, the
 * output stream and closing are taken straight from the wrapped connection.
 */
package unnamed;

import io.reactivex.Observable;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import org.melriria.game.bluetooth.throwable.BluetoothRunTimeException;

public class BluetoothNotifyWrapper extends BluetoothChannel {

    public final BleConnection connection;

    public BluetoothNotifyWrapper(Context context, BleConnection connection) {
        super((BluetoothDevice) connection.getKey());
        this.connection = connection;
    }

    public final DeviceEvent receiveMessage(DeviceEvent response) {
        // Reads entries 0 to 2 of the uuid array, so an incoming event needs at least three uuids.
        // Only entries 1 and 2 are kept, so ["<notify id>", "a", "b"] becomes ["a", "b"].
        AccessMode messageType = AccessMode.fromId(response.getUuids()[0]);
        if(messageType != AccessMode.NOTIFY) {
            throw new BluetoothRunTimeException("Receive unexpected message.");
        }
        String[] uuids = {response.getUuids()[1], response.getUuids()[2]};
        byte[] data = response.getData();
        return new DeviceEvent(response.getDevice(), uuids, data);
    }

    public void notifyMessage(DeviceEvent message) {
        // Sends four uuids: the NOTIFY id followed by the message's first three. The outgoing
        // message must therefore carry at least three uuids.
        String[] uuids = {AccessMode.NOTIFY.id, message.getUuids()[0], message.getUuids()[1], message.getUuids()[2]};
        DeviceEvent noti = new DeviceEvent(message.getDevice(), uuids, message.getData());
        connection.send(noti);
    }

    @Override
    public boolean isConnected() {
        return connection.isConnected();
    }

    @Override
    public void close() {
        connection.close();
    }

    @Override
    public void send(Message2 message) {
        // Only DeviceEvent instances can be sent; any other Message2 fails on this cast.
        notifyMessage((DeviceEvent) message);
    }

    @Override
    public Observable getOutput() {
        return connection.getOutput();
    }

    @Override
    public Observable receive(long timeout) {
        // If a received message is not NOTIFY, the exception thrown inside map reaches the
        // subscriber as onError, which ends the stream.
        return connection.receive(timeout).map((message) ->{
           return receiveMessage((DeviceEvent) message);
        });
    }


    // The members that FileTransferSocket uses on its notification link.

    @Override
    public Observable<ConnectionState> observeStateChange() {
        return connection.observeStateChange();
    }

    @Override
    public Observable<DeviceEvent> connect(long timeout) {
        // Opens nothing. It subscribes to the same mapped receive stream, so the timeout has the
        // same meaning as in receive.
        return receive(timeout);
    }

    @Override
    public boolean isActive() {
        return isConnected();
    }
}
