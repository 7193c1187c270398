/*
 * Subtype of NonProductionException that passes its detail text and cause straight through, so its
 * messages carry the same user, server and time suffix.
 */
package org.melriria.game.util;

public class ThisCannotBeHappenException extends NonProductionException {

    public ThisCannotBeHappenException(String detailMessage) {
        super(detailMessage);
    }

    public ThisCannotBeHappenException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ThisCannotBeHappenException(Throwable throwable) {
        super(throwable);
    }
}
