package unnamed;

/**
 * What a {@link Callback} is handed.
 */
public interface Event {
}
