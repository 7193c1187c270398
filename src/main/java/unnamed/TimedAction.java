package unnamed;

import java.util.concurrent.TimeoutException;

import org.melriria.game.action.base.Action;
import org.melriria.game.action.base.BluetoothActionManager;

/**
 * An action that may go on after execute2 returns: createFuture() marks it as waiting, runFuture()
 * ends it. getExpiry() milliseconds after the start a waiting action ends with a timeout (0: never).
 */
public abstract class TimedAction extends Action implements BluetoothActionManager.Waitable {

    static final long serialVersionUID = 100L;

    private transient volatile boolean waiting;
    private transient java.util.Timer timer;

    public TimedAction(String event) {
        super(event);
    }

    public TimedAction(String event, Action next) {
        super(event);
        setNextAction(next);
    }

    public int getExpiry() {
        return 0;
    }

    @Override
    public boolean isWaiting() {
        return waiting;
    }

    /** Marks the action as going on after execute2 returns. */
    public void createFuture() {
        waiting = true;
        int expiry = getExpiry();
        if (expiry > 0) {
            timer = new java.util.Timer(true);
            timer.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    if (endWaiting()) {
                        proceedToNext(new TimeoutException("action expired after " + expiry + " ms"));
                    }
                }
            }, expiry);
        }
    }

    /** Ends the action now, as failed (error) or skipped (null). */
    public void abort(Throwable error) {
        boolean expired = !endWaiting() && timer != null;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (!expired) {
            proceedToNext(error);
        }
    }

    private synchronized boolean endWaiting() {
        boolean was = waiting;
        waiting = false;
        return was;
    }

    /** Ends an action that createFuture marked as waiting. */
    public void runFuture() {
        boolean wasWaiting = endWaiting();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (wasWaiting) {
            proceedToNext(null);
        }
    }
}
