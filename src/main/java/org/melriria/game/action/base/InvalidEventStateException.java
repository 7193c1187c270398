package org.melriria.game.action.base;

/** Thrown from Action.execute2 when the action's event can't serve it now (no device, no network); the action ends. */
public class InvalidEventStateException extends RuntimeException {

    public InvalidEventStateException(String message) {
        super(message);
    }

    public InvalidEventStateException(String message, Throwable cause) {
        super(message, cause);
    }
}
