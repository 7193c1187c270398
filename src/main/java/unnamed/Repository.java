/*
 * Declares remove and update operations keyed by a TransportContext and an int value.
 */
package unnamed;

public interface Repository {
    void remove(TransportContext transportContext, int value);

    void update(TransportContext transportContext, int value, boolean flag);
}
