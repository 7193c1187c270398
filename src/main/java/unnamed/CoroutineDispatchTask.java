/*
 * Runs one dispatched coroutine resumption as a scheduler task. run takes the pending state from
 * the subclass and installs the continuation's thread context. It then resumes the continuation
 * with a cancellation failure, an exceptional result or the successful value, and restores the
 * context afterwards. The task context is reset on every path, and any throwable from resumption
 * or reset is wrapped and sent to the exception handler of the delegate's context.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public abstract class CoroutineDispatchTask extends SchedulerTask {
public int mode;

public CoroutineDispatchTask(int mode) {
    this.mode = mode;
}

public abstract void cancelResult(Object state, Throwable cause);

public abstract Continuation getDelegate();

/**
 * Returns the cause only when the state is a CompletedExceptionally, and null for any other state,
 * including null.
 */
public Throwable getExceptionalResult(Object o) {
    boolean isExceptional = o instanceof CompletedExceptionally;
    CompletedExceptionally exceptional;
    if (isExceptional) {
        exceptional = (CompletedExceptionally) o;
    } else {
        exceptional = null;
    }
    return exceptional != null ? exceptional.cause : null;
}

public Object getSuccessfulResult(Object o) {
    return o;
}

/**
 * Does nothing when both throwables are null. When both are set, the second is attached as
 * suppressed to the first; when only the second is set, it becomes the primary.
 */
public final void handleFatalException(Throwable primary, Throwable secondary) {
    if (primary == null && secondary == null) {
        return;
    }
    if (primary != null && secondary != null) {
        ExceptionsKt.addSuppressed(primary, secondary);
    }
    if (primary == null) {
        primary = secondary;
    }
    String message = "Fatal exception in coroutines machinery for " + this + ". Please read KDoc to 'handleFatalException' method and report this incident to maintainers";
    Preconditions.checkNotNull(primary);
    FatalCoroutineError wrapped = new FatalCoroutineError(message, primary);
    CoroutineExceptionHandlerKt.handleCoroutineException(getDelegate().getContext(), wrapped);
}

public abstract Object takeState();

@Override
public final void run() {
    // Captured before the try so the reset can reach it on both the normal and the failing path.
    Resettable resettable = this.taskContext;
    try {
        DispatchedContinuation dispatched = (DispatchedContinuation) getDelegate();
        Continuation continuation = dispatched.continuation;
        Object value = dispatched.contextElement;
        CoroutineContext context = continuation.getContext();
        Object threadState = ThreadContextKt.prepareThreadContext(context, value);
        // A completion record is created only when preparing the context installed thread
        // elements. The finally block restores the context when there is no record or when the
        // record reports its thread-local as consumed.
        ThreadContextCoroutine threadContextCoroutine = threadState != ThreadContextKt.NO_THREAD_ELEMENTS ? CoroutineContextKt.updateUndispatchedCompletion(continuation, context, threadState) : null;
        try {
            CoroutineContext callerContext = continuation.getContext();
            Object state = takeState();
            Throwable exception = getExceptionalResult(state);
            // The job is looked up only for a non-exceptional state in a cancellable mode, so an
            // exceptional state never turns into a cancellation.
            ConfigSource job = (exception == null && DispatchModes.isCancellableMode(mode)) ? (ConfigSource) callerContext.get(ConfigSource.Key) : null;
            if (job != null && !job.isActive()) {
                CancellationException cancellation = job.getCancellationException();
                // The subclass is told about the dropped state before the continuation resumes
                // with the job's cancellation exception.
                cancelResult(state, cancellation);
                Outcome.Companion resultCompanion = Outcome.Companion;
                continuation.resumeWith(Outcome.box(ResultKt.createFailure(cancellation)));
            } else if (exception != null) {
                Outcome.Companion resultCompanion = Outcome.Companion;
                continuation.resumeWith(Outcome.box(ResultKt.createFailure(exception)));
            } else {
                Outcome.Companion resultCompanion = Outcome.Companion;
                continuation.resumeWith(Outcome.box(getSuccessfulResult(state)));
            }
            Unit unit = Unit.INSTANCE;
        } finally {
            if (threadContextCoroutine == null || threadContextCoroutine.consumeThreadLocal()) {
                ThreadContextKt.restoreThreadContext(context, threadState);
            }
        }
    } catch (Throwable error) {
        Object result;
        try {
            Outcome.Companion resultCompanion = Outcome.Companion;
            resettable.reset();
            result = Outcome.box(Unit.INSTANCE);
        } catch (Throwable innerError) {
            Outcome.Companion resultCompanion = Outcome.Companion;
            result = Outcome.box(ResultKt.createFailure(innerError));
        }
        handleFatalException(error, Outcome.exceptionOrNull(result));
        return;
    }
    Object result;
    try {
        resettable.reset();
        result = Outcome.box(Unit.INSTANCE);
    } catch (Throwable error) {
        Outcome.Companion resultCompanion = Outcome.Companion;
        result = Outcome.box(ResultKt.createFailure(error));
    }
    // With a null primary, this reports something only when the reset failed.
    handleFatalException(null, Outcome.exceptionOrNull(result));
}
}
