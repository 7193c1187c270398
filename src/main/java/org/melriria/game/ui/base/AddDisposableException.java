/*
 * Exception type that carries only a message, passed on to NonProductionException.
 */
package org.melriria.game.ui.base;

import org.melriria.game.util.NonProductionException;

public class AddDisposableException extends NonProductionException {
    public AddDisposableException(final String detailMessage) {
        super(detailMessage);
    }
}
