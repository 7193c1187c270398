/*
 * Keeps a first-in, first-out queue in a circular array that starts at 16 slots and doubles when
 * full; head equal to tail means the queue is empty.
 */
package unnamed

internal open class ArrayQueue {
    
    @PublishedApi
    @JvmField
    internal var elements = arrayOfNulls<Any>(16)
    @JvmField
    internal var head = 0
    @JvmField
    internal var tail = 0
    
    public fun addLast(element: Any?) {
        elements[tail] = element
        // Masking with size minus one wraps the index, which works only because the capacity stays
        // a power of two.
        tail = tail + 1 and elements.size - 1
        if (tail == head) grow()
    }
    
    fun grow() {
        val elements = elements
        val oldCapacity = elements.size
        val newCapacity = oldCapacity shl 1
        val newElements = arrayOfNulls<Any>(newCapacity)
        // Lays the full ring out in order: with 16 slots and head 5, slots 5–15 move to 0–10 and
        // slots 0–4 move to 11–15, then tail becomes 16.
        elements.copyInto(newElements, 0, head, oldCapacity)
        elements.copyInto(newElements, elements.size - head, 0, head)
        this.elements = newElements
        head = 0
        tail = oldCapacity
    }
    
    public fun <T : Any> removeFirstOrNull(): T? {
        if (head == tail) return null
        val elements = elements
        val element = elements[head]
        elements[head] = null
        head = head + 1 and elements.size - 1
        return element as T
    }
    
    public fun isEmpty(): Boolean = head == tail
}
