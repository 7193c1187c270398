package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.AbstractCoroutine;

/**
 * A coroutine whose result can be awaited, on kotlinx's AbstractCoroutine.
 */
public abstract class BaseTask extends AbstractCoroutine<Object> {
    public BaseTask(CoroutineContext parentContext, boolean initParentJob, boolean active) {
        super(parentContext, initParentJob, active);
    }

    /** Suspends until the coroutine completes and gives its result (or throws its failure). */
    public final Object awaitResult(Continuation continuation) {
        return awaitInternal(continuation);
    }
}
