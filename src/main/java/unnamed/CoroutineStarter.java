/*
 * Starts a suspending lambda with a receiver: it creates the coroutine uninterceptedly, wraps it
 * with the interceptor from completion's context, and resumes it with Unit so the body begins; its
 * outcome goes to completion.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function2;

public abstract class CoroutineStarter {
    public static final void startCoroutine(Function2 block, Object receiver, Continuation completion) {
        Intrinsics.checkNotNullParameter(block, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");
        Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
        intercepted.resumeWith(Unit.INSTANCE);
    }

}
