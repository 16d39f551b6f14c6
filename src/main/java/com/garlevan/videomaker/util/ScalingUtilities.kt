package com.garlevan.videomaker.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import androidx.exifinterface.media.ExifInterface
import java.io.IOException
import kotlin.math.max
import kotlin.math.min

/** Brings pictures to the video's size. Each call returns a new bitmap and leaves its inputs alone. */
object ScalingUtilities {

    /** The picture at path, turned upright as its EXIF orientation says; null if it cannot be read. */
    fun checkBitmap(path: String): Bitmap? {
        val bitmap = BitmapFactory.decodeFile(path) ?: return null
        val degrees = try {
            ExifInterface(path).rotationDegrees
        } catch (e: IOException) {
            0
        }
        if (degrees == 0) return bitmap
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        val upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        bitmap.recycle()
        return upright
    }

    /** src scaled to cover width x height, its middle cut out. */
    fun scaleCenterCrop(src: Bitmap, width: Int, height: Int): Bitmap {
        val out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        draw(Canvas(out), src, max(width.toFloat() / src.width, height.toFloat() / src.height))
        return out
    }

    /** The whole of src fitted into width x height over its dimmed, centre-cropped copy. */
    fun converterSameSizeNew(src: Bitmap, cropped: Bitmap, width: Int, height: Int): Bitmap {
        val out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        draw(canvas, cropped, min(width.toFloat() / cropped.width, height.toFloat() / cropped.height))
        canvas.drawColor(Color.argb(128, 0, 0, 0))
        draw(canvas, src, min(width.toFloat() / src.width, height.toFloat() / src.height))
        return out
    }

    // draws src scaled by scale, centred on the canvas
    private fun draw(canvas: Canvas, src: Bitmap, scale: Float) {
        val matrix = Matrix()
        matrix.setScale(scale, scale)
        matrix.postTranslate((canvas.width - src.width * scale) / 2, (canvas.height - src.height * scale) / 2)
        canvas.drawBitmap(src, matrix, Paint(Paint.FILTER_BITMAP_FLAG))
    }
}
