package unnamed;

/**
 * The details of a telemetry event; it holds nothing of its own.
 */
public abstract class EventDetails {
}
