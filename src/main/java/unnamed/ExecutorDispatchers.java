package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Factory methods that wrap {@link java.util.concurrent.Executor}
 * implementations.
 */
public abstract class ExecutorDispatchers {

    /**
     * Wraps an existing Executor.
     *
     * @param executor The Executor to be wrapped.
     * @return An CoroutineDispatcher that wraps the given Executor.
     */
    public static final CoroutineDispatcher fromExecutor(Executor executor) {
        // Both factories build ExecutorDispatcherImpl. Only the declared return type differs, so
        // the same class must satisfy both CoroutineDispatcher and AbstractDatabase.
        return new ExecutorDispatcherImpl(executor);
    }

    /**
     * Wraps an existing ExecutorService.
     *
     * @param executorService The ExecutorService to be wrapped.
     * @return An AbstractDatabase that wraps the given ExecutorService.
     */
    public static final AbstractDatabase fromService(ExecutorService executorService) {
        return new ExecutorDispatcherImpl(executorService);
    }

}
