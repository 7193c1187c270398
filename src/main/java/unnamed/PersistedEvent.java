package unnamed;

/**
 * An event as an EventStore keeps it; it holds nothing of its own.
 */
public abstract class PersistedEvent {
}
