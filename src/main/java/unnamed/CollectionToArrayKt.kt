package unnamed

import java.util.Arrays

@JvmField
val EMPTY: Array<Any?> = arrayOfNulls(0)

fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size != 0) {
        val iterator = collection.iterator()
        // Size can be nonzero while the iterator is already empty if elements were removed
        // meanwhile; that case also yields EMPTY.
        if (iterator.hasNext()) {
            var result = arrayOfNulls<Any>(size)
            var i = 0
            while (true) {
                val count = i + 1
                result[i] = iterator.next()
                if (count >= result.size) {
                    if (!iterator.hasNext()) return result
                    // The collection grew while iterating: enlarge by about half, capped near the JVM array limit
                    var newSize = count * 3 + 1 ushr 1
                    // newSize is (count * 3 + 1) ushr 1, so count 10 gives 15. If count * 3 + 1
                    // overflows, the result is not above count, so it jumps to the cap instead.
                    if (newSize <= count) {
                        if (count >= 2147483645) throw OutOfMemoryError()
                        newSize = 2147483645
                    }
                    result = Arrays.copyOf(result, newSize)
                } else if (!iterator.hasNext()) {
                    // Fewer elements than reported: trim to the actual count
                    return Arrays.copyOf(result, count)
                }
                i = count
            }
        }
    }
    return EMPTY
}

fun toArray(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    if (array == null) throw NullPointerException()
    val size = collection.size
    if (size == 0) {
        // A non-empty caller array gets null in slot 0 to show it holds no elements.
        if (array.size > 0) array[0] = null
        return array
    }
    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        if (array.size > 0) array[0] = null
        return array
    }
    @Suppress("UNCHECKED_CAST")
    var result: Array<Any?> = if (size <= array.size) array
    else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    var i = 0
    while (true) {
        val count = i + 1
        result[i] = iterator.next()
        if (count >= result.size) {
            if (!iterator.hasNext()) return result
            // The collection grew while iterating: enlarge by about half, capped near the JVM array limit
            var newSize = count * 3 + 1 ushr 1
            if (newSize <= count) {
                if (count >= 2147483645) throw OutOfMemoryError()
                newSize = 2147483645
            }
            result = Arrays.copyOf(result, newSize)
        } else if (!iterator.hasNext()) {
            if (result === array) {
                // Mark the end of the elements in the caller's array
                array[count] = null
                return array
            }
            return Arrays.copyOf(result, count)
        }
        i = count
    }
}
