package unnamed;

/**
 * A stream that reads from an upstream source.
 */
public abstract class SourcedEventStream extends EventStream {

    /**
     * Set once at construction; this stream always reads from this source.
     */
    public final EventSource source;

    public SourcedEventStream(EventSource source) {
        this.source = source;
    }
}
