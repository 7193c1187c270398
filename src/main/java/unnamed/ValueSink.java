/*
 * Adds a single-value setter to the listener, provider and collector interfaces it extends.
 */
package unnamed;

public interface ValueSink extends SessionListener, ValueProvider, ValueCollector {
    void setValue(Object value);
}
