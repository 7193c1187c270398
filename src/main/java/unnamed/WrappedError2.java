package unnamed;

/**
 * An error that carries a message and a cause.
 */
public final class WrappedError2 extends Error
{
    /**
     * Being an Error, it is unchecked and passes catch (Exception) blocks.
     */
    public WrappedError2(String message, Throwable cause)
    {
        super(message, cause);
    }
}
