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
                    if (waiting) {
                        waiting = false;
                        proceedToNext(new TimeoutException("action expired after " + expiry + " ms"));
                    }
                }
            }, expiry);
        }
    }

    /** Ends the action now, as failed (error) or skipped (null). */
    public void abort(Throwable error) {
        waiting = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        proceedToNext(error);
    }

    /** Ends an action that createFuture marked as waiting. */
    public void runFuture() {
        boolean wasWaiting = waiting;
        waiting = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (wasWaiting) {
            proceedToNext(null);
        }
    }
}
