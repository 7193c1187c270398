/*
 * Saves and restores thread-local state for the ThreadContextElement entries of a coroutine
 * context. getThreadCount folds the context into a tag, and prepareThreadContext turns that tag
 * into the value to keep while the coroutine runs. restoreThreadContext must later receive that
 * same value, with the same context, to undo the change.
 */
@file:JvmName("ThreadContextKt")

package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

@JvmField
val NO_THREAD_ELEMENTS = Symbol("NO_THREAD_ELEMENTS")

/**
 * Folding from 0, no elements give 0 and one element gives the element itself. Two or three
 * elements give 2 or 3, because a state that is not an Int counts as 1.
 */
@JvmField
val COUNT_THREADS = { oldState: Any?, element: CoroutineContext.Element ->
    if (element is ThreadContextElement<*>) (oldState as? Int ?: 1).let { if (it != 0) it + 1 else element } else oldState
}

@JvmField
val FIND_ELEMENT = { found: ThreadContextElement<*>?, element: CoroutineContext.Element ->
    found ?: element as? ThreadContextElement<*>
}

@JvmField
val COPY_ELEMENTS = { state: ThreadState, element: CoroutineContext.Element ->
    if (element is ThreadContextElement<*>) {
        state.append(element, element.updateThreadContext(state.context))
    }
    state
}

internal fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    if (oldState === NO_THREAD_ELEMENTS) return
    if (oldState is ThreadState) {
        oldState.restore(context)
    } else {
        val element = context.fold(null, FIND_ELEMENT) as ThreadContextElement<Any?>
        element.restoreThreadContext(context, oldState)
    }
}

internal fun prepareThreadContext(context: CoroutineContext, oldState: Any?): Any? {
    var state = oldState
    if (state == null) {
        state = getThreadCount(context)
    }
    return when {
        state === 0 -> NO_THREAD_ELEMENTS
        state is Int -> context.fold(ThreadState(context, state), COPY_ELEMENTS)
        else -> (state as ThreadContextElement<Any?>).updateThreadContext(context)
    }
}

internal fun getThreadCount(context: CoroutineContext): Any {
    return context.fold(0, COUNT_THREADS)!!
}
