package unnamed;

/**
 * Base class for handlers that receive a {@link Throwable}.
 */

public abstract class ThrowableHandler extends BaseActivityFragment implements ThrowableCallback {

    /**
     * Handles the error.
     * @param throwable The error that has happened.
     * */
    public abstract void handle(Throwable throwable);

}
