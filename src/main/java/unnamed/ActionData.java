package unnamed;

/**
 * The data handed to a RoundEventListener with each event; it holds nothing of its own.
 */
public class ActionData {
}
