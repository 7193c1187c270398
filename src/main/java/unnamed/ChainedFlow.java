/*
 * Wraps a SessionListener together with a ConfigSource and exposes itself as both a
 * SessionListener and a StateFlow; collecting it hands the collector and continuation straight to
 * the wrapped listener, so it emits whatever that listener emits.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class ChainedFlow implements SessionListener, StateFlow {
    public final ConfigSource source;
    public final SessionListener sessionListener;

    public ChainedFlow(SessionListener sessionListener, ConfigSource configSource) {
        this.source = configSource;
        this.sessionListener = sessionListener;
    }

    // Collection is forwarded to the wrapped flow.
    @Override
    public Object collect(FlowCollector action, Continuation continuation) {
        return sessionListener.collect(action, continuation);
    }
}
