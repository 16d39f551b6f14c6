package com.garlevan.videomaker.util

import android.graphics.Bitmap

object Paz_Love_BitmapCompression {
    /** Scales the bitmap down, keeping its aspect ratio, so it fits inside maxWidth x maxHeight. */
    @JvmStatic
    fun resizeImage(bitmap: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        val scale = minOf(maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height)
        if (scale >= 1f) return bitmap
        return Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * scale).toInt()),
            maxOf(1, (bitmap.height * scale).toInt()), true)
    }
}
