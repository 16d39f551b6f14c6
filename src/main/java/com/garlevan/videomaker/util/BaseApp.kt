package com.garlevan.videomaker.util

import android.content.res.Resources
import android.util.TypedValue

/** Screen-wide helpers that need no context. */
object BaseApp {
    /** [dp] in pixels on this screen. */
    fun dimension(dp: Int): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), Resources.getSystem().displayMetrics)
}
