package unnamed;

import java.io.Serializable;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * A suspend function's continuation: resuming it runs invokeSuspend, and hands the outcome to
 * the completion, walking up a chain of these without recursion.
 */
public abstract class BaseContinuationImpl implements Continuation<Object>, Serializable {
    private final Continuation<Object> completion;

    public BaseContinuationImpl(Continuation completion) {
        this.completion = completion;
    }

    public final Continuation<Object> getCompletion() {
        return completion;
    }

    /** Runs the function on from where it suspended; returns its result or COROUTINE_SUSPENDED. */
    public abstract Object invokeSuspend(Object result);

    /** Releases what the continuation's interceptor holds for it; nothing by default. */
    public void releaseIntercepted() {
    }

    @Override
    public final void resumeWith(Object result) {
        BaseContinuationImpl current = this;
        Object param = result;
        while (true) {
            Continuation<Object> next = current.completion;
            Object outcome;
            try {
                outcome = current.invokeSuspend(param);
                if (outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return;
                }
            } catch (Throwable exception) {
                outcome = ResultKt.createFailure(exception);
            }
            current.releaseIntercepted();
            if (next instanceof BaseContinuationImpl) {
                current = (BaseContinuationImpl) next;
                param = outcome;
            } else {
                next.resumeWith(outcome);
                return;
            }
        }
    }

    @Override
    public String toString() {
        return "Continuation at " + getClass().getName();
    }
}
