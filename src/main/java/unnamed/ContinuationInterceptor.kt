/*
 * Declares a coroutine context element that wraps continuations and is stored under its companion
 * Key. Its lookup and removal also honour polymorphic keys.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.AbstractCoroutineContextKey
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

@OptIn(ExperimentalStdlibApi::class)
public interface ContinuationInterceptor : CoroutineContext.Element {
    
    public companion object Key : CoroutineContext.Key<ContinuationInterceptor>
    
    public fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T>
    
    public fun releaseInterceptedContinuation(continuation: Continuation<*>)
    
    
    /**
     * A polymorphic key matches when this element's key is one of its sub-keys and tryCast accepts
     * this element. Any other key matches only if it is the companion Key itself.
     */
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        @Suppress("UNCHECKED_CAST")
        if (key is AbstractCoroutineContextKey<*, *>) return if (key.isSubKey(this.key)) {
            key.tryCast(this) as? E
        } else null
        
        return if (Key === key) this as E else null
    }
    
    
    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        if (key is AbstractCoroutineContextKey<*, *>) return if (key.isSubKey(this.key)
                && key.tryCast(this) != null) EmptyCoroutineContext else this
        
        // Removing this element leaves the empty context, because a single element holds nothing
        // else.
        return if (Key === key) EmptyCoroutineContext else this
    }
}
