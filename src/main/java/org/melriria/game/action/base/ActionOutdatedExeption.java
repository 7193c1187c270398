package org.melriria.game.action.base;

/** Thrown by Action.validate/revalidate when the action is not wanted any more (a duplicate, a removed device). */
public class ActionOutdatedExeption extends Exception {

    public ActionOutdatedExeption(String message) {
        super(message);
    }

    public ActionOutdatedExeption(String message, Throwable cause) {
        super(message, cause);
    }
}
