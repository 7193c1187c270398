package unnamed;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Writes a medallion's club tags: clears the tags it holds, then pairs each (tag id, user
 * equipment id) pair, one command after the answer to the one before. Emits the medallion's
 * answers and completes after the last; fails when the medallion stops answering.
 */
public final class TagWriter {

    private TagWriter() {
    }

    public static Observable<BluetoothMessage> writeTags(List tags, DeviceWithCustomService medallion, String logTag) {
        List<BluetoothMessage> commands = new ArrayList<>();
        commands.add(new BluetoothMessage(BluetoothMessage.WriteCommandType.WRITE_MEDALLION_PRO_PAIRED_TAGS_CLEAR));
        for (QueuedRequest tag : (List<QueuedRequest>) tags) {
            commands.add(new BluetoothMessage(BluetoothMessage.WriteCommandType.WRITE_MEDALLION_PRO_PAIR_TAG,
                    TagCodec.encodePairTag((Long) tag.first, (Long) tag.second)));
        }
        return Observable.create(emitter -> {
            Logger4.info(logTag, "writeTags() " + tags.size() + " tags to " + medallion);
            BluetoothCommandSocket socket = BluetoothController.getInstance().openSocket(medallion);
            CompositeDisposable links = new CompositeDisposable();
            emitter.setCancellable(() -> {
                links.dispose();
                socket.close();
            });
            Iterator<BluetoothMessage> pending = commands.iterator();
            BluetoothMessage[] sent = new BluetoothMessage[1];
            links.add(socket.receive(15000L).subscribe(answer -> {
                if (sent[0] == null || answer.getCommand() != sent[0].getCommand()) {
                    return;
                }
                emitter.onNext(answer);
                if (pending.hasNext()) {
                    socket.send(sent[0] = pending.next());
                } else {
                    emitter.onComplete();
                }
            }, emitter::onError));
            links.add(socket.connectionStates().filter(state -> state == ConnectionState.ACTIVE).take(1)
                    .subscribe(state -> socket.send(sent[0] = pending.next())));
        });
    }
}
