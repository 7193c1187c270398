/*
 * A timed "send_logs" action that sends logs through LogSender. It sends either at once or only
 * the pending ones, depending on the flag given at construction. The static activeEvents set,
 * shared by every instance, lets only one such event be registered at a time. validate and
 * revalidate throw ActionOutdatedExeption when the set is non-empty; otherwise they add this event
 * and post a true device state for it. onCancel and proceedToNext remove the event, and
 * proceedToNext also posts a false state.
 */
package unnamed;

import java.util.concurrent.ConcurrentSkipListSet;

import org.melriria.game.action.base.ActionOutdatedExeption;
import org.melriria.game.action.base.BluetoothActionManager;

public class SendLogsAction extends TimedAction {
    public static final String TAG = AppUtils.getClassName(SendLogsAction.class);


    static final long serialVersionUID = 100L;
    static final int expiry = 1000000;

    public static final ConcurrentSkipListSet activeEvents = new ConcurrentSkipListSet();
    private boolean forceSend;

    public SendLogsAction(boolean forceSend) {
        super("send_logs");
        this.forceSend = forceSend;
        Logger2.e(TAG, "EMIT");
    }

    @Override
    public void validate() throws ActionOutdatedExeption {
        Logger2.e(TAG, "ADD");
        if(activeEvents.size() > 0) {
            throw new ActionOutdatedExeption("Action already exist");
        }
        activeEvents.add(event);
        super.validate();
        BluetoothActionManager.getInstance().postDeviceState(event, true, 0);
    }

        @Override
        public void onFinished() {
            Logger2.e(TAG, "REMOVE");
            super.onFinished();
        }

    @Override
    public void revalidate() throws ActionOutdatedExeption {
        // Unlike validate, the base revalidation runs before the shared set is checked.
        super.revalidate();
        if(activeEvents.size() > 0) {
            throw new ActionOutdatedExeption("Action already exist");
        }
        Logger2.e(TAG, "RESTORE");
        activeEvents.add(event);
        BluetoothActionManager.getInstance().postDeviceState(event, true, 0);
    }

        @Override
        public void onCancel() {
            Logger2.e(TAG, "SAVED");
            activeEvents.remove(event);
            super.onCancel();
        }

        @Override
        public int getExpiry() {
            return expiry;
        }

        @Override
        public void execute2() {
            Logger2.e(TAG, "START_EXECUTE");
            // forceSend, fixed at construction, chooses sendNow over sendPending.
            if(forceSend ) {
                LogSender.sendNow();
            } else {
                LogSender.sendPending();
            }
        }

    @Override
    public void proceedToNext(Throwable e) {
        Logger2.e(TAG, "STOP_EXECUTE");
        activeEvents.remove(event);
        BluetoothActionManager.getInstance().postDeviceState(event, false, 0);
        // The error argument is not forwarded; the base class always receives null.
        super.proceedToNext(null);
    }
}
