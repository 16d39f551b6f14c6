package com.garlevan.videomaker.util

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** Applies a font from the app's assets to a view and every text view under it. */
object FontUtil {
    private val cache = HashMap<String, Typeface>()

    /** [path] is an asset path; an empty one means [Constants.DEFAULT_FONT]. */
    @JvmStatic
    fun overrideFonts(context: Context?, view: View, path: String) {
        if (context == null) return
        val asset = if (path.isEmpty()) Constants.DEFAULT_FONT else path
        val typeface = cache.getOrPut(asset) { Typeface.createFromAsset(context.assets, asset) }
        apply(view, typeface)
    }

    private fun apply(view: View, typeface: Typeface) {
        when (view) {
            is ViewGroup -> for (i in 0 until view.childCount) apply(view.getChildAt(i), typeface)
            is TextView -> view.typeface = typeface
        }
    }
}
