/*
 * Unchecked exception whose message carries the detail text followed by the current user name,
 * user id, server environment and time, all read at the moment the exception is built.
 */
package org.melriria.game.util;

import java.util.Date;

import unnamed.ApiUrls;
import unnamed.UserSession;

public class NonProductionException extends RuntimeException {

    public static String getDebugInfo() {
        return "  userName = " + UserSession.getUsername() +
                "  userID = " + UserSession.getUserId() +
                "  server = " + ApiUrls.environment +
                "  time = " + new Date();
    }

    public NonProductionException() {
        super(formatMessage(null));
    }

    public NonProductionException(String detailMessage) {
        super(" msg = " + detailMessage + getDebugInfo());
    }

    public NonProductionException(String detailMessage, Throwable throwable) {
        super(formatMessage(detailMessage), throwable);
    }

    public NonProductionException(Throwable throwable) {
        super(formatMessage(null), throwable);
    }

    public static String formatMessage (String msg) {
        // A null detail is concatenated as the text null, so the no-argument and cause-only
        // constructors produce " msg = null" followed by the debug info.
        return " msg = " + msg + getDebugInfo();
    }
}
