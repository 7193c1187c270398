package unnamed;

import java.io.Closeable;

/**
 * Describes an object that can persist all events keeping track of the current state of events sent
 * to the backend.
 */
public interface EventStore extends Closeable {
    /**
     * Gets all the events for a {@link TransportContext} to be sent to the backend.
     *
     * @param transportContext the context of events to be sent.
     * @return Event to be sent.
     */
    Iterable loadEvents(TransportContext transportContext);

    /**
     * Returns all possible distinct contexts.
     *
     * @return possible contexts.
     */
    Iterable getAllContexts();

    /** Checks if there are events needing to be sent for a specific context. */
    boolean hasPendingEvents(TransportContext transportContext);

    /**
     * Changes the state of all events sent to the backend and successfully received.
     *
     * @param events events sent to backend.
     */
    void deleteEvents(Iterable events);

    /**
     * Changes the state of all events sent to the backend that have failed to be sent.
     *
     * @param events that have failed to be sent to the backend.
     */
    void markEventsFailed(Iterable events);

    /**
     * Persist a new {@link TransportEvent} with a {@link TransportContext} creating a {@link PersistedEvent}.
     *
     * @param transportContext the context of where the the event needs to be sent to.
     * @param event            the event to be sent.
     */
    PersistedEvent persist(TransportContext transportContext, TransportEvent event);

    /** Return the amount of events stored in the {@link EventStore} */
    int getEventCount();

    /** Get the next call time of an {@link EventStore} for a specific context. */
    long getNextCallTime(TransportContext transportContext);

    /** Record when an {@link EventStore} will next be called for a specific context. */
    void recordNextCallTime(TransportContext transportContext, long nextCallTime);
}
