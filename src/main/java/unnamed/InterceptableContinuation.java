/*
 * Gives a coroutine continuation a fixed context and lazily wraps it through that context's
 * ContinuationInterceptor, caching the wrapped result in a transient field. intercepted fills the
 * cache on its first call and then keeps returning it. releaseIntercepted hands a real wrapper
 * back to the interceptor and then marks the cache with CompletedContinuation.INSTANCE.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

/**
 * Continuation that caches the continuation returned by its context's interceptor.
 */
public abstract class InterceptableContinuation extends BaseContinuationImpl {
    private transient Continuation intercepted;
    private final CoroutineContext _context;

    public InterceptableContinuation(Continuation completion, CoroutineContext context) {
        super(completion);
        _context = context;
    }

    public InterceptableContinuation(Continuation completion) {
        // The context defaults to the completion's context; with a null completion it is null, and
        // getContext then fails its not-null check.
        this(completion, completion != null ? completion.getContext() : null);
    }

    @Override
    public CoroutineContext getContext() {
        CoroutineContext context = _context;
        Intrinsics.checkNotNull(context);
        return context;
    }

    /**
     * Returns the intercepted continuation.
     */
    public final Continuation intercepted() {
        Continuation intercepted = this.intercepted;
        if (intercepted == null) {
            ContinuationInterceptor interceptor = (ContinuationInterceptor) getContext().get(ContinuationInterceptor.Key);
            // With no interceptor, or one that returns null, the continuation caches itself, so
            // releaseIntercepted later skips the interceptor.
            if (interceptor == null || (intercepted = interceptor.interceptContinuation(this)) == null) {
                intercepted = this;
            }
            this.intercepted = intercepted;
        }
        return intercepted;
    }

    @Override
    public void releaseIntercepted() {
        Continuation intercepted = this.intercepted;
        if (intercepted != null && intercepted != this) {
            CoroutineContext.Element element = getContext().get(ContinuationInterceptor.Key);
            Intrinsics.checkNotNull(element);
            ((ContinuationInterceptor) element).releaseInterceptedContinuation(intercepted);
        }
        // Set even when nothing was intercepted, so a later intercepted call returns this marker
        // instead of asking the interceptor again.
        this.intercepted = CompletedContinuation.INSTANCE;
    }
}
