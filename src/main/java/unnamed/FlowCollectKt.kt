/*
 * Forwards every element received from a channel to a flow collector until the channel closes,
 * rethrowing any close cause, and then cancels the channel. The suppression lets it call
 * kotlinx.coroutines internals such as cancelConsumed.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package unnamed

import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.cancelConsumed
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.ensureActive
import kotlin.Unit

public suspend fun <T> FlowCollector<T>.collectWithClose(channel: ReceiveChannel<T>): Unit =
    collectImpl(channel, consume = true)

private suspend fun <T> FlowCollector<T>.collectImpl(channel: ReceiveChannel<T>, consume: Boolean) {
    ensureActive()
    var cause: Throwable? = null
    try {
        while (true) {
            val result = channel.receiveCatching()
            if (result.isClosed) {
                // a channel closed without a cause ends the collection normally
                result.exceptionOrNull()?.let { throw it }
                break
            }
            emit(result.getOrThrow())
        }
    } catch (e: Throwable) {
        // The failure is kept so cancelConsumed cancels the channel with it; on normal completion
        // it gets null.
        cause = e
        throw e
    } finally {
        if (consume) channel.cancelConsumed(cause)
    }
}
