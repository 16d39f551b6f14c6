package com.garlevan.videomaker.getsetdata

import android.graphics.Bitmap

/** Values handed between screens for the whole process. */
object Paz_Love_Global {
    /** The text turned into a bitmap, on its way to becoming a sticker. */
    var txtBitmap: Bitmap? = null
}
