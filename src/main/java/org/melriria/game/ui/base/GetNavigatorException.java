/*
 * Exception type that carries only a message, passed on to NonProductionException.
 */
package org.melriria.game.ui.base;

import org.melriria.game.util.NonProductionException;

public class GetNavigatorException extends NonProductionException {
    public GetNavigatorException(final String message) {
        super(message);
    }
}
