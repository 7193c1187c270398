/*
 * Delivers at most one value or one error to a downstream Observer, tracking progress in an
 * integer state held by the base class. Normally emitValue passes the value straight to onNext and
 * then completes. After requestFusion sets state 8, emitValue instead keeps the value, calls
 * onNext(null), and the consumer takes the value with poll. Once the state is 2, 4, 16 or 32, no
 * further value is emitted.
 */
package unnamed;

import io.reactivex.plugins.RxJavaPlugins;

public abstract class ScalarQueueSubscription extends BasicQueueDisposable
{
    private static final long serialVersionUID = -5502432239815349361L;

    protected Object value;

    protected final Observer downstream;

    public ScalarQueueSubscription(Observer downstream)
    {
        this.downstream = downstream;
    }

    @Override
    public final void clear()
    {
        // 32 marks the value as consumed, so both emitValue and poll stop.
        lazySet(32);
        value = null;
    }

    @Override
    public void dispose()
    {
        set(4);
        value = null;
    }

    public final void emitValue(Object value)
    {
        int state = get();
        // already terminated, disposed or holding a fused value
        if ((state & 0x36) != 0)
        {
            return;
        }

        Observer downstream = this.downstream;

        if (state == 8)
        {
            // In fused mode the value is kept for poll, and the null onNext only tells downstream
            // to drain.
            this.value = value;
            lazySet(16);
            downstream.onNext(null);
        } else
        {
            lazySet(2);
            downstream.onNext(value);
        }

        // Completion is skipped when downstream disposed this during onNext, which leaves the
        // state at 4.
        if (get() != 4)
        {
            downstream.onComplete();
        }
    }

    public final void emitError(Throwable throwable)
    {
        // Errors after termination go to RxJavaPlugins.onError instead of downstream.
        if ((get() & 0x36) != 0)
        {
            RxJavaPlugins.onError(throwable);
            return;
        }
        lazySet(2);
        downstream.onError(throwable);
    }

    @Override
    public final Object poll()
    {
        // Only a kept value (state 16) is returned. Taking it moves the state to 32, so a second
        // poll returns null.
        if (get() == 16)
        {
            Object v = value;
            value = null;
            lazySet(32);
            return v;
        }
        return null;
    }

    @Override
    public final boolean isDisposed()
    {
        return get() == 4;
    }

    @Override
    public final int requestFusion(int mode)
    {
        // Fusion is granted only when bit 2 is set in mode. The state becomes 8 and 2 is returned;
        // any other mode gets 0.
        if ((mode & 2) != 0)
        {
            lazySet(8);
            return 2;
        }
        return 0;
    }

    @Override
    public final boolean isEmpty()
    {
        return get() != 16;
    }
}
