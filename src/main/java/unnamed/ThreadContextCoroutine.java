/*
 * The constructor adds UndispatchedMarker to the context only if the marker is missing. When the
 * continuation's interceptor is not an ExecutorHolder, it also saves the previous thread context
 * state in a per-thread slot. afterResume first restores and clears any saved state. It then
 * installs the caller's context, resumes the continuation, and in finally restores the prior
 * state, unless an undispatched completion was found whose slot was already empty.
 * consumeThreadLocal reports whether a saved state was present and clears it.
 */
package unnamed;

/**
 * Coroutine that keeps the thread context state it has set up and restores
 * it around resumption.
 */
public final class ThreadContextCoroutine extends ContinuationSubmit {

    /**
     * Because the slot is a ThreadLocal, a state saved on one thread is invisible to a resume on
     * another thread.
     */
    public ThreadLocal<Pair> threadLocalState = new ThreadLocal<>();

    public ThreadContextCoroutine(CoroutineContext context, Continuation continuation) {
        super(context.get(UndispatchedMarker.INSTANCE) == null ? context.plus(UndispatchedMarker.INSTANCE) : context, continuation);

        Object interceptor = continuation.getContext().get(ContinuationInterceptor.Key);
        if (!(interceptor instanceof ExecutorHolder)) {
            // Preparing and then restoring at once captures the previous state value without
            // leaving this context installed; that captured value is what gets saved.
            Object prevState = ThreadContextKt.prepareThreadContext(context, null);
            ThreadContextKt.restoreThreadContext(context, prevState);
            saveThreadLocal(context, prevState);
        }
    }

    @Override
    public void afterResume(Object state) {
        // Restore the state saved when this coroutine was created
        Pair pair = threadLocalState.get();
        if (pair != null) {
            ThreadContextKt.restoreThreadContext((CoroutineContext) pair.getFirst(), pair.getSecond());
            threadLocalState.set(null);
        }

        Object result = CompletionStateKt.toState(state, continuation);
        Continuation caller = continuation;
        CoroutineContext context = caller.getContext();
        Object updateState = ThreadContextKt.prepareThreadContext(context, null);
        // When the context has no thread elements, no completion lookup is made and the finally
        // block always restores.
        ThreadContextCoroutine undispatchedCompletion = (updateState != ThreadContextKt.NO_THREAD_ELEMENTS)
                ? UndispatchedSupport.updateUndispatchedCompletion(caller, context, updateState)
                : null;
        try {
            continuation.resumeWith(result);
        } finally {
            if (undispatchedCompletion == null || undispatchedCompletion.consumeThreadLocal()) {
                ThreadContextKt.restoreThreadContext(context, updateState);
            }
        }
    }

    /**
     * This returns true only if a state was present, and clears it, so a second call returns
     * false.
     */
    public final boolean consumeThreadLocal() {
        if (threadLocalState.get() == null) {
            return false;
        }
        threadLocalState.set(null);
        return true;
    }

    public final void saveThreadLocal(CoroutineContext context, Object state) {
        threadLocalState.set(Tuples.to(context, state));
    }
}
