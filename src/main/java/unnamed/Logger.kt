package unnamed

import android.util.Log

/** Debug log of the apps list requests. */
object Logger {
    @JvmStatic
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }
}
