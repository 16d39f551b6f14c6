package com.garlevan.videomaker.mask

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

/** The transitions of the themes: each effect draws the frames of the move from one picture to the next. */
object FinalMaskBitmap3D {
    /** Frames drawn per transition; the frame service holds the last one 8 more times, 30 in all. */
    const val ANIMATED_FRAME = 22

    enum class EFFECT {
        /** The next picture fades in over the previous one. */
        FADE {
            override fun draw(canvas: Canvas, p: Bitmap, n: Bitmap, t: Float) {
                canvas.drawBitmap(p, 0f, 0f, null)
                canvas.drawBitmap(n, 0f, 0f, Paint().apply { alpha = (255 * t).toInt() })
            }
        },

        /** The next picture pushes the previous one out to the left. */
        SLIDE {
            override fun draw(canvas: Canvas, p: Bitmap, n: Bitmap, t: Float) {
                val x = canvas.width * t
                canvas.drawBitmap(p, -x, 0f, null)
                canvas.drawBitmap(n, canvas.width - x, 0f, null)
            }
        },

        /** The next picture is uncovered from left to right. */
        WIPE {
            override fun draw(canvas: Canvas, p: Bitmap, n: Bitmap, t: Float) {
                canvas.drawBitmap(p, 0f, 0f, null)
                canvas.clipRect(0f, 0f, canvas.width * t, canvas.height.toFloat())
                canvas.drawBitmap(n, 0f, 0f, null)
            }
        };

        private var frame: Bitmap? = null

        /** Draws frame t (0 < t <= 1) of the move from p to n; both have the canvas' size. */
        protected abstract fun draw(canvas: Canvas, p: Bitmap, n: Bitmap, t: Float)

        /** Makes the bitmap the frames of the transition from p to n are drawn on. */
        fun initBitmaps(p: Bitmap, n: Bitmap?) {
            frame = Bitmap.createBitmap(p.width, p.height, Bitmap.Config.ARGB_8888)
        }

        /** Frame i (0 until ANIMATED_FRAME) of the transition; the last one shows n alone. */
        fun getMask(p: Bitmap, n: Bitmap?, i: Int): Bitmap {
            val frame = frame!!
            val canvas = Canvas(frame)
            if (n == null) canvas.drawBitmap(p, 0f, 0f, null) else draw(canvas, p, n, (i + 1f) / ANIMATED_FRAME)
            return frame
        }
    }
}
