package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

/** Builds a rounded rectangle: a solid colour, or a gradient once gradient colours are set. */
class RoundedBackground(private val context: Context) {
    private val drawable = GradientDrawable()

    fun setColor(color: Int) = drawable.setColor(color)

    /** [radius] in dp. */
    fun setCornerRadius(radius: Float) {
        drawable.cornerRadius = radius * context.resources.displayMetrics.density
    }

    fun setGradientColors(colors: IntArray) {
        drawable.colors = colors
    }

    fun build(): Drawable = drawable
}
