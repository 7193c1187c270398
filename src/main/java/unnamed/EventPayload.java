package unnamed;

/**
 * The payload of a telemetry event; it holds nothing of its own.
 */
public abstract class EventPayload {
}
