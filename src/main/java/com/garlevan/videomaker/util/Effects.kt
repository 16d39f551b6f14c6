package com.garlevan.videomaker.util

/**
 * The colour filters of the image editor, as 4x5 colour matrices in the row-major order that
 * ColorMatrixColorFilter reads. Index 0 leaves the picture as it is.
 */
object Effects {
    val colorMatrixSepia = floatArrayOf(
        0.393f, 0.769f, 0.189f, 0f, 0f,
        0.349f, 0.686f, 0.168f, 0f, 0f,
        0.272f, 0.534f, 0.131f, 0f, 0f,
        0f, 0f, 0f, 1f, 0f
    )

    /** Red, green and blue rows, each as its red, green and blue factors and an offset. */
    private fun matrix(vararg m: Float) = floatArrayOf(
        m[0], m[1], m[2], 0f, m[3],
        m[4], m[5], m[6], 0f, m[7],
        m[8], m[9], m[10], 0f, m[11],
        0f, 0f, 0f, 1f, 0f
    )

    private fun gray(s: Float, o: Float) =
        matrix(0.299f * s, 0.587f * s, 0.114f * s, o, 0.299f * s, 0.587f * s, 0.114f * s, o, 0.299f * s, 0.587f * s, 0.114f * s, o)

    val applyingEffects: Array<FloatArray> = arrayOf(
        matrix(1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f),                       // normal
        colorMatrixSepia,                                                              // sepia
        gray(1f, 0f),                                                                  // grey
        matrix(-1f, 0f, 0f, 255f, 0f, -1f, 0f, 255f, 0f, 0f, -1f, 255f),              // negative
        gray(2f, -160f),                                                               // black and white
        matrix(1.2f, 0f, 0f, 10f, 0f, 1.05f, 0f, 5f, 0f, 0f, 0.8f, -10f),              // warm
        matrix(0.8f, 0f, 0f, -10f, 0f, 1f, 0f, 0f, 0f, 0f, 1.25f, 15f),                // cool
        matrix(1.438f, -0.062f, -0.062f, 0f, -0.122f, 1.378f, -0.122f, 0f,
            -0.016f, -0.016f, 1.483f, 0f),                                             // polaroid
        matrix(1.5f, 0f, 0f, -64f, 0f, 1.5f, 0f, -64f, 0f, 0f, 1.5f, -64f),            // contrast
        matrix(0.9f, 0.1f, 0.1f, 20f, 0.1f, 0.8f, 0.1f, 15f, 0.1f, 0.1f, 0.6f, 10f),   // vintage
        matrix(0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 1f, 0f, 0f, 0f),                       // channel swap
        matrix(1f, 0f, 0f, 40f, 0f, 1f, 0f, 40f, 0f, 0f, 1f, 40f)                     // bright
    )
}
