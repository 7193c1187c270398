/*
 * Stand-in for the Branch SDK's error object, which BranchSession hands to a SessionInitListener.
 */
package unnamed;

public class SessionError {
    private final String message;

    public SessionError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
