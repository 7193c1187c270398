/*
 * Builds and starts coroutine objects, and runs a block under a changed context. Both builders
 * work the same way: they merge the receiver's context with the given one, pick a lazy or an eager
 * coroutine class from the start mode, start it with the block and return it. Each builder has a
 * bit-mask overload that fills in default values first. withContextImpl picks one of three ways to
 * run the block, based on how far the merged context differs from the caller's.
 */
package unnamed;

public abstract class CoroutineUtils {
    public static final ResolverCallback createChannel(
            CoroutineScopeMarker receiver,
            b90 coroutineContext,
            CoroutineStartMode start,
            qf1 handler
    ) {
        b90 childContext = CoroutineContexts.newContext(receiver, coroutineContext);
        EvaluationTask coroutine;
        // A lazy mode gets the class that is handed the handler, so the block can run later. Other
        // modes get the class built with the flag set to true. start receives the handler in both
        // cases.
        if (start.isLazy()) {
            coroutine = new ScreenFragment(childContext, handler);
        } else {
            coroutine = new EvaluationTask(childContext, true);
        }
        coroutine.start(start, coroutine, handler);
        return coroutine;
    }

    public static ResolverCallback createChannel(
            CoroutineScopeMarker scope,
            b90 context,
            CoroutineStartMode mode,
            qf1 block,
            int mask,
            Object ignored
    ) {
        // Bit 1 of mask resets context to o21.a and bit 2 resets mode to DEFAULT. For example,
        // mask 3 resets both, mask 2 resets only the mode, and the last parameter is never read.
        if ((mask & 1) != 0) {
            context = o21.a;
        }
        if ((mask & 2) != 0) {
            mode = CoroutineStartMode.DEFAULT;
        }
        return CoroutineBridgesKt.createChannel(scope, context, mode, block);
    }

    public static final ConfigSource createBroadcast(
            CoroutineScopeMarker receiver,
            b90 coroutineContext,
            CoroutineStartMode start,
            qf1 block
    ) {
        b90 childContext = CoroutineContexts.newContext(receiver, coroutineContext);
        BaseTask coroutine;
        if (start.isLazy()) {
            coroutine = new LifecycleBinder(childContext, block);
        } else {
            coroutine = new BaseActivityHelper(childContext, true);
        }
        coroutine.start(start, coroutine, block);
        return coroutine;
    }

    public static ConfigSource createBroadcast(
            CoroutineScopeMarker scope,
            b90 context,
            CoroutineStartMode mode,
            qf1 block,
            int mask,
            Object ignored
    ) {
        if ((mask & 1) != 0) {
            context = o21.a;
        }
        if ((mask & 2) != 0) {
            mode = CoroutineStartMode.DEFAULT;
        }
        return CoroutineBridgesKt.createBroadcast(scope, context, mode, block);
    }

    public static final Object withContextImpl(
            b90 context,
            qf1 block,
            t80 continuation
    ) {
        b90 oldContext = continuation.getContext();
        b90 newContext = CoroutineContexts.mergeContexts(oldContext, context);
        // The merged context is checked before any coroutine object is built, so an inactive
        // context stops the call here.
        ot1.ensureActive(newContext);
        Object result;
        // When the context is unchanged, the block starts at once in the caller's frame, with no
        // dispatch and no thread-context switch.
        if (newContext == oldContext) {
            ContinuationSubmit coroutine = new ContinuationSubmit(newContext, continuation);
            result = UndispatchedStarter.start(coroutine, coroutine, block);
        } else if (Preconditions4.areEqual(newContext.get(v80.c), oldContext.get(v80.c))) {
            ThreadContextCoroutine coroutine = new ThreadContextCoroutine(newContext, continuation);
            Object oldValues = gd4.prepareThreadContext(newContext, null);
            try {
                result = UndispatchedStarter.start(coroutine, coroutine, block);
            } finally {
                gd4.updateThreadContext(newContext, oldValues);
            }
        } else {
            // When the element differs, kw0 is started through CancellableStarter, and getResult
            // yields either the value or the suspension marker.
            kw0 coroutine = new kw0(newContext, continuation);
            CancellableStarter.start(block, coroutine, coroutine, null, 4, null);
            result = coroutine.getResult();
        }
        // Only the suspension marker is reported to the probe, and that marker is still returned
        // to the caller.
        if (result == fs1.suspended()) {
            gf0.probeCoroutineSuspended(continuation);
        }
        return result;
    }
}
