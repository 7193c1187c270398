package unnamed;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

/**
 * A stream that reads from an upstream source.
 */
public abstract class SourcedEventStream extends Observable {

    /**
     * Set once at construction; this stream always reads from this source.
     */
    public final ObservableSource source;

    public SourcedEventStream(ObservableSource source) {
        this.source = source;
    }
}
