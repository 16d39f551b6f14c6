package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

/** Builds a rounded rectangle: its solid colour if one is set, else a gradient of the gradient colours. */
class RoundedBackground(private val context: Context) {
    private val drawable = GradientDrawable()
    private var color: Int? = null

    fun setColor(color: Int) {
        this.color = color
    }

    /** [radius] in dp. */
    fun setCornerRadius(radius: Float) {
        drawable.cornerRadius = radius * context.resources.displayMetrics.density
    }

    fun setGradientColors(colors: IntArray) {
        drawable.colors = colors
    }

    fun build(): Drawable {
        color?.let {
            drawable.colors = null
            drawable.setColor(it)
        }
        return drawable
    }
}
