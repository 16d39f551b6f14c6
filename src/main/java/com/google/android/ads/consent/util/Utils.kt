/*
 * Stateless helpers for tinting, color strings, fonts and small string tasks. Some tint a drawable
 * or bitmap, or shade text with a gradient shader. Others build ARGB hex color strings from a
 * color plus an opacity, walk a view tree to apply a font, open a URL in another app, format the
 * current time and keep only digits. The functions do not call each other, except that
 * deepChangeTextColor recurses into nested layouts.
 */
package com.google.android.ads.consent.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import java.text.SimpleDateFormat
import java.util.Calendar

import com.garlevan.videomaker.util.FontUtil

object Utils {

    /**
     * The original is drawn first; the SRC_IN rectangle then keeps only the gradient where the
     * bitmap has pixels, so the shape and its alpha stay while its colors run top to bottom.
     */
    private fun addGradient(originalBitmap: Bitmap, colors: IntArray): Bitmap {
        val width = originalBitmap.width
        val height = originalBitmap.height
        val updatedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(updatedBitmap)

        canvas.drawBitmap(originalBitmap, 0f, 0f, null)

        val paint = Paint()
        // Null positions spread the colors evenly over the height.
        val shader = LinearGradient(0f, 0f, 0f, height.toFloat(), colors, null, Shader.TileMode.CLAMP)
        paint.shader = shader
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)

        return updatedBitmap
    }

    fun addAlpha(originalColor: String, percent: Double): String {
        // The percent is a fraction from 0 to 1. For example, 0.5 rounds 127.5 to 128, which is
        // "80", so "#FF0000" becomes "#80FF0000". A value of 0.02 gives 5, which is padded to
        // "05".
        val alpha = java.lang.Long.toHexString(Math.round(255 * percent))
        val alphaString: String = if (alpha.length == 1) {
            "0" + alpha
        } else {
            alpha
        }
        // Every '#' in the input gets the alpha inserted after it.
        return originalColor.replace("#", "#$alphaString")
    }

    fun applyThemeToDrawable(drawable: Drawable?, colors: Int) {
        // SRC_ATOP keeps the drawable's own alpha and replaces its colors. A null drawable is left
        // alone.
        drawable?.setColorFilter(PorterDuffColorFilter(colors, PorterDuff.Mode.SRC_ATOP))
    }

    /**
     * On API 21 and up, the status bar becomes transparent and the light-status-bar flag asks for
     * dark icons. On older versions, nothing changes.
     */
    fun changeStatusBarColor(context: Activity) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        context.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        context.window.statusBarColor = Color.TRANSPARENT
        context.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    } else {
        // do nothing
    }

    /**
     * The check is case-sensitive and looks only at the scheme prefix.
     */
    fun checkLinkExt(url: String): Boolean {
        return url.startsWith("http://") || url.startsWith("https://")
    }

    /**
     * Each call builds a new array, so callers may change the result without affecting later
     * calls.
     */
    fun colors(): IntArray = intArrayOf(
            Color.parseColor("#FF5500"),
            Color.parseColor("#FF2525"),
            Color.parseColor("#F5182A"),
            Color.parseColor("#BB5A2C"),
            Color.parseColor("#DC4E41")
    )


    fun colors(i: Int, colors: IntArray): IntArray = colors

    /**
     * The walk is depth-first. TextViews, which include Buttons, are passed to
     * FontUtil.overrideFonts with the given font, nested ViewGroups are searched in turn, and
     * other views are skipped.
     */
    fun deepChangeTextColor(context: Context?, parentLayout: ViewGroup, font: String) {
        val childCount = parentLayout.childCount
        for (i in 0 until childCount) {
            val view = parentLayout.getChildAt(i)
            if (view is TextView || view is Button) {
                FontUtil.overrideFonts(context, view, font)
            } else if (view is ViewGroup) {
                deepChangeTextColor(context, view, font)
            }
        }
    }

    fun defaultColors(): IntArray {
        return intArrayOf(
                Color.parseColor("#F97C3C"),
                Color.parseColor("#FDB54E"),
                Color.parseColor("#64B678"),
                Color.parseColor("#478AEA"),
                Color.parseColor("#8446CC")
        )
    }

    fun getCurrentDate(): String {
        val c = Calendar.getInstance()
        val date = c.time
        // The pattern gives day/month/year and then a 12-hour hour with no AM/PM marker. It uses
        // the default locale and time zone.
        val dateFormat = SimpleDateFormat("dd/MM/yyyy hh:mm:ss")
        return dateFormat.format(date)
    }

    /**
     * A null context makes the expression throw NullPointerException. Only
     * ActivityNotFoundException is caught, so the NullPointerException reaches the caller.
     */
    fun openBrowser(context: Context?, url: String?) {
        try {
            context?.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse(url)))
                    ?: throw NullPointerException()
        } catch (e: ActivityNotFoundException) {
            // When no app can handle the URI, the only effect is a logged stack trace.
            e.printStackTrace()
        }
    }

    /**
     * percent to hex
     */
    fun setColorAlpha(colorCode: String, _alpha: Int): String {
        // Here alpha is a percentage from 0 to 100 and is truncated, not rounded. For example, 50
        // gives 127, which is "7f", so "#FF0000" becomes "#7fFF0000". A value of 5 gives 12, which
        // is "c", padded to "#0c".
        var alpha = _alpha
        var colorCode = colorCode
        // All '#' characters are removed so that exactly one prefix is added in front of the
        // alpha.
        colorCode = colorCode.replace("#", "")
        val sb = StringBuilder(colorCode)
        alpha = (alpha.toDouble() / 100.0 * 255.0).toInt()
        sb.insert(0, (if (Integer.toHexString(alpha).length == 1) "#0" else "#") + Integer.toHexString(alpha))
        return sb.toString()
    }


    fun setImageColorFilters(context: Context?, view: ImageView?, colors: IntArray) {
        val drawable = (view as ImageView).drawable
        val bitmap = (drawable as BitmapDrawable).bitmap // retrieve the source bitmap
    }

    /**
     * The gradient runs diagonally from the origin to the measured width of text and the view's
     * text size. The text is only measured here and is not set on the view.
     */
    fun setTextColorFilters(textView: TextView, text: String, colors: IntArray) {
        val paint = textView.paint
        val width = paint.measureText(text)

        val textShader = LinearGradient(0f, 0f, width, textView.textSize, colors, null,
                Shader.TileMode.CLAMP)
        textView.paint.shader = textShader
    }

    /**
     * Only the ASCII digits 0 to 9 are kept, and an empty input gives an empty string.
     */
    fun stripNonDigits(input: CharSequence): String {
        val sb = StringBuilder(input.length) // Pre-allocate string length
        for (i in 0 until input.length) {
            val c = input[i]
            if (c >= '0' && c <= '9') sb.append(c)
        }
        return sb.toString()
    }

}
