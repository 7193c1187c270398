/*
 * Coroutine dispatcher that hands every block to SharedScheduler with the default task context.
 * dispatch passes false and dispatchYield passes true as the scheduler's last flag, and the
 * coroutine context is never read.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

public final class UiDispatcher extends CoroutineDispatcher {
    public static final UiDispatcher instance = new UiDispatcher();

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        SharedScheduler.instance.dispatchTask(block, TaskContexts.defaultContext, false);
    }

    @Override
    public void dispatchYield(CoroutineContext context, Runnable block) {
        SharedScheduler.instance.dispatchTask(block, TaskContexts.defaultContext, true);
    }
}
