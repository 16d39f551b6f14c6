package unnamed

/** Kotlin's coerceAtMost under its short name. */
object et0 {
    @JvmStatic
    fun b(value: Int, maximum: Int): Int = value.coerceAtMost(maximum)
}
