package com.garlevan.videomaker.util

import com.garlevan.videomaker.MyApplication

/** Screen helpers reached without a context: they use the application's. */
object BaseApp {
    /** [dp] in pixels on this screen. */
    fun dimension(dp: Int): Float = Utils.dimension(MyApplication.instance, dp)
}
