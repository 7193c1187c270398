package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.AbstractCoroutine;

/**
 * A coroutine launched on its own, on kotlinx's AbstractCoroutine; a lazy one starts when asked.
 */
public class BaseActivityHelper extends AbstractCoroutine<Object> {
    public BaseActivityHelper(CoroutineContext parentContext, boolean active) {
        super(parentContext, true, active);
    }
}
