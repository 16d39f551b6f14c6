package unnamed

import android.util.Patterns

object UiHelper {
    /** Whether [text] is a web address, with or without its scheme. */
    fun isUrl(text: String) = Patterns.WEB_URL.matcher(text).matches()
}
