/*
 * Runs a two-argument block directly on the calling thread instead of scheduling it.
 * startCoroutine calls the block with the receiver and a continuation that gf0.a makes from
 * completion. On a throw it resumes that continuation with a failure, and otherwise with the
 * result, unless the result equals fs1.c(). runUndispatched calls the block with scope, turns a
 * throw into a k40 and passes other results to scope.h0. It then returns or throws what comes
 * back.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public abstract class UndispatchedStarter {

    public static final void startCoroutine(Function2 block, Object receiver, Continuation completion) {
        Continuation continuation = gf0.a(completion);
        Object result;
        try {
            CoroutineContext context = completion.getContext();
            Object oldValue = ThreadContextKt.c(context, null);
            try {
                result = ((Function2) gh4.c(block, 2)).invoke(receiver, continuation);
            } finally {
                // In finally, so the context value taken before the call is handed back even when
                // the block throws.
                ThreadContextKt.a(context, oldValue);
            }
        } catch (Throwable exception) {
            tn3.a companion = tn3.a;
            continuation.resumeWith(tn3.a(ResultKt.a(exception)));
            return;
        }
        if (result != fs1.c()) {
            continuation.resumeWith(tn3.a(result));
        }
    }

    public static final Object runUndispatched(ks3 scope, Object receiver, Function2 block) {
        try {
            Object result;
            try {
                result = ((Function2) gh4.c(block, 2)).invoke(receiver, scope);
            } catch (Throwable throwable) {
                result = new k40(throwable, false, 2, null);
            }
            Object value;
            if (result == fs1.c()) {
                value = fs1.c();
            } else {
                Object state = scope.h0(result);
                if (state == tt1.b) {
                    value = fs1.c();
                } else {
                    if (state instanceof k40) {
                        throw ((k40) state).a;
                    }
                    value = tt1.h(state);
                }
            }
            return value;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
