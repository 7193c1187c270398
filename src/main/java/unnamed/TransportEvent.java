package unnamed;

/**
 * An event to send; it holds nothing of its own.
 */
public abstract class TransportEvent {
}
