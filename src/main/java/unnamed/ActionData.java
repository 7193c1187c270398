package unnamed;

/**
 * The data handed to a RoundEventListener with each event; it holds nothing of its own.
 */
public class ActionData {
    /** A constant parameter handed to a generated constructor's body; it holds nothing of its own. */
    public static class Callback {
    }
}
