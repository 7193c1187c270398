/*
 * Static pass-throughs that forward channel, broadcast, suspend-execution and context-switch
 * requests to CoroutineUtils and SuspendOps without changing any argument. Each overload pair
 * differs only in whether mask and marker are forwarded, which picks the matching delegate. No
 * state is held here, so the methods may be called in any order.
 */
package unnamed;

public abstract class CoroutineBridgesKt {

    /**
     * Returns whatever CoroutineUtils.createChannel builds for the scope, context, start mode and
     * block; nothing is checked or wrapped here.
     */
    public static final ResolverCallback createChannel(TaskScope receiver,
                                   TaskContext context,
                                   CoroutineStartMode start,
                                   TaskBlock block) {
        return CoroutineUtils.createChannel(
                receiver, context, start, block);
    }

    /**
     * mask and marker are passed unchanged to CoroutineUtils' six-argument createChannel. The
     * four-argument form calls its four-argument createChannel instead.
     */
    public static ResolverCallback createChannel(TaskScope receiver, TaskContext context,
                                                 CoroutineStartMode start, TaskBlock block,
                                                 int mask, Object marker) {
        return CoroutineUtils.createChannel(receiver, context, start, block, mask, marker);
    }

    /**
     * Same shape as the four-argument createChannel, but returns the FlowReceiveChannel that
     * CoroutineUtils.createBroadcast produces.
     */
    public static final FlowReceiveChannel createBroadcast(TaskScope receiver,
                                                 TaskContext context, CoroutineStartMode start,
                                                 TaskBlock block) {
        return CoroutineUtils.createBroadcast(
                receiver, context, start, block);
    }

    /**
     * mask and marker are passed unchanged to CoroutineUtils' six-argument createBroadcast.
     */
    public static FlowReceiveChannel createBroadcast(TaskScope receiver, TaskContext context,
                                                     CoroutineStartMode start, TaskBlock block,
                                                     int mask, Object marker) {
        return CoroutineUtils.createBroadcast(receiver, context, start, block, mask, marker);
    }

    /**
     * Returns SuspendOps.executeSuspend's result unchanged, typed as a plain Object.
     */
    public static final Object executeSuspend(TaskContext context,
                          TaskBlock block) {
        return SuspendOps.executeSuspend(context, block);
    }

    /**
     * Unlike the other mask-and-marker overloads, this one calls a differently named delegate,
     * executeSuspendWithDefaults, still passing mask and marker unchanged.
     */
    public static Object executeSuspend(TaskContext context, TaskBlock block, int mask, Object marker) {
        return SuspendOps.executeSuspendWithDefaults(context, block, mask, marker);
    }

    /**
     * Passes the continuation along with the context and block to CoroutineUtils.withContextImpl
     * and returns its Object result as is.
     */
    public static final Object withContext(TaskContext context,
                                           TaskBlock block, TaskContinuation completion) {
        return CoroutineUtils.withContextImpl(context, block, completion);
    }
}
