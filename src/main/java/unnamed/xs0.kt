package unnamed

import kotlin.math.roundToLong

/** Kotlin's roundToLong under its short name. */
object xs0 {
    @JvmStatic
    fun a(value: Float): Long = value.roundToLong()
}
