/*
 * Resumable computation tied to a coroutine context, resumed with an untyped Object result.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public interface Continuation {
    CoroutineContext getContext();

    void resumeWith(Object obj);
}
