package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import kotlin.coroutines.CoroutineContext;

/**
 * A coroutine dispatcher that runs blocks on an executor; closing it shuts an executor service
 * down.
 */
final class ExecutorDispatcherImpl extends AbstractDatabase {
    final Executor executor;

    ExecutorDispatcherImpl(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        executor.execute(block);
    }

    @Override
    public void close() {
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
        }
    }

    @Override
    public String toString() {
        return executor.toString();
    }
}
