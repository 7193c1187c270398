package org.melriria.game.action.base;

import java.io.Serializable;

/**
 * A unit of background work keyed by an event (a device MAC, "network_state", ...). submit() hands it
 * to BluetoothActionManager, which runs execute2() on its worker once the event's state is on. An
 * action ends through proceedToNext, which hands on to the next action, if one is set.
 */
public abstract class Action implements Serializable {

    static final long serialVersionUID = 100L;

    /** Identifies this action; subclasses may extend it (e.g. with a MAC). */
    public String UUID = java.util.UUID.randomUUID().toString();
    /** The event whose state gates this action. */
    public String event;
    private transient Action next;

    public Action(String event) {
        this.event = event;
    }

    /** Called when the action is submitted; throws when it is not wanted any more. */
    public void validate() throws ActionOutdatedExeption {
    }

    /** Called when a queued action is run again (a retry or a restore). */
    public void revalidate() throws ActionOutdatedExeption {
    }

    /** The action's work; it runs on the manager's worker. */
    public abstract void execute2();

    /** Runs once the action has ended, before the next one is handed on. */
    public void onFinished() {
    }

    /** Runs when a queued action is dropped without having run. */
    public void onCancel() {
    }

    public void setNextAction(Action next) {
        this.next = next;
    }

    public Action getNextAction() {
        return next;
    }

    /** Queues the action on its event. */
    public void submit() {
        BluetoothActionManager.getInstance().submit(this, false);
    }

    /** Runs the action now, whatever its event's state. */
    public void execute() {
        BluetoothActionManager.getInstance().submit(this, true);
    }

    /** Actions of higher priority run first among those that wait for the same event. */
    public int getPriority() {
        return 0;
    }

    /** Ends this run of the action and hands on to the next one; a second call for the same run does nothing. */
    public void proceedToNext(Throwable error) {
        if (!BluetoothActionManager.getInstance().finished(this, error)) {
            return;
        }
        onFinished();
        Action nextAction = next;
        next = null;
        if (nextAction == this) {
            // an action that set itself waits until its event is turned on again
            BluetoothActionManager.getInstance().waitForEvent(this);
        } else if (nextAction != null) {
            nextAction.submit();
        }
    }
}
