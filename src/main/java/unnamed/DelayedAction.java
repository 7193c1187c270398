package unnamed;

import java.util.Date;

import org.melriria.game.action.base.BluetoothActionManager;

/** Runs an action again at a given time (a retry); as a next action it only schedules it. */
public class DelayedAction extends TimedAction {

    static final long serialVersionUID = 100L;

    private final TimedAction action;
    private final Date at;

    public DelayedAction(TimedAction action, Date at) {
        super(action.event);
        this.action = action;
        this.at = at;
    }

    @Override
    public void submit() {
        BluetoothActionManager.getInstance().schedule(action, at.getTime());
    }

    @Override
    public void execute2() {
        submit();
    }
}
