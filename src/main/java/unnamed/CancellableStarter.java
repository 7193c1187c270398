package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Starts a created coroutine through its dispatcher; a failure to start it completes the
 * completion with that failure.
 */
public final class CancellableStarter {
    private CancellableStarter() {
    }

    public static void start(Continuation continuation, Continuation completion) {
        try {
            IntrinsicsKt.intercepted(continuation).resumeWith(Unit.INSTANCE);
        } catch (Throwable e) {
            completion.resumeWith(ResultKt.createFailure(e));
        }
    }
}
