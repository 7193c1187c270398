/*
 * Copies a collection into an array and treats its reported size only as a first guess. If the
 * iterator yields more elements, the array grows by about half each time. If it yields fewer, the
 * result is trimmed. toArray returns either a new array or the shared empty one, while toArrayInto
 * reuses the caller's array when it is large enough.
 */
package unnamed

internal object CollectionToArrays {
    @JvmField
    val EMPTY_ARRAY = arrayOf<Any?>()
    
    @JvmStatic
    fun toArray(collection: Collection<*>): Array<Any?> {
        val size = collection.size
        if (size == 0) return EMPTY_ARRAY
        val iterator = collection.iterator()
        // A size above zero paired with an empty iterator also gives the shared empty array.
        if (!iterator.hasNext()) return EMPTY_ARRAY
        var r = arrayOfNulls<Any>(size)
        var idx = 0
        while (true) {
            r[idx] = iterator.next()
            if (++idx >= r.size) {
                if (!iterator.hasNext()) return r
                
                // Growth is about 1.5 times, e.g. 10 filled slots give (31 >>> 1) = 15. The
                // unsigned shift tolerates 3*idx+1 passing Int.MAX_VALUE. Once that sum wraps past
                // 32 bits, cap drops to idx or below and is clamped near the maximum.
                var cap = (3 * idx + 1).ushr(1)
                if (cap <= idx) {
                    cap = Int.MAX_VALUE - 2
                    if (idx >= cap) throw OutOfMemoryError()
                }
                r = r.copyOf(cap)
            } else if (!iterator.hasNext()) {
                r = r.copyOf(idx)
                return r
            }
        }
    }
    
    @JvmStatic
    fun toArrayInto(collection: Collection<*>, entries: Array<Any?>): Array<Any?> {
        val size: Int = collection.size
        var result: Array<Any?> = entries
        if (size == 0) {
            if (result.size > 0) {
                result[0] = null
            }
        } else {
            val iterator = collection.iterator()
            if (!iterator.hasNext()) {
                if (result.size > 0)
                    result[0] = null
            } else {
                // A caller array that is too small is replaced by a new one of the same component
                // type, so the result keeps the caller's array type.
                var dst = if (size <= result.size) result
                else @Suppress("UNCHECKED_CAST") (java.lang.reflect.Array.newInstance(result.javaClass.componentType, size) as Array<Any?>)
                var idx = 0
                while (true) {
                    dst[idx] = iterator.next()
                    if (++idx >= dst.size) {
                        if (!iterator.hasNext()) {
                            result = dst
                            break
                        }
                        
                        var cap = (3 * idx + 1).ushr(1)
                        if (cap <= idx) {
                            cap = Int.MAX_VALUE - 2
                            if (idx >= cap) throw OutOfMemoryError()
                        }
                        dst = dst.copyOf(cap)
                    } else if (!iterator.hasNext()) {
                        // When the caller's own array was filled short of its end, the slot after
                        // the last element is set to null and the array is returned as is. A newly
                        // made array is instead trimmed to the exact count.
                        if (dst === result) {
                            result[idx] = null // null-terminate
                        } else {
                            result = dst.copyOf(idx)
                        }
                        break
                    }
                }
            }
        }
        return result
    }
}
