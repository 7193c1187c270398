package unnamed;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * A flow of values: collecting it hands each value to the collector.
 */
public interface ValueProvider {
    Object collect(FlowCollector collector, Continuation continuation);
}
