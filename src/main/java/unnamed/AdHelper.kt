package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.garlevan.videomaker.util.Constants
import com.garlevan.videomaker.util.FontUtil
import com.garlevan.videomaker.util.Utils

/** Links, fonts and sizes for the more-apps views. */
object AdHelper {
    fun storeUrl(packageName: String?) = Constants.PLAY_STORE_DETAIL_URL + packageName

    /** Opens the store page of the app [packageName]. */
    fun openApp(context: Context?, packageName: String?) = handleItemClick(context, storeUrl(packageName))

    /** Opens [url] in the app that shows it (the store or a browser). */
    fun handleItemClick(context: Context?, url: String?) {
        context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Sets the asset font [font] on [view] and the text views under it; like Utils, it keeps the text size. */
    fun setFont(context: Context?, view: View, font: String, size: Float) = FontUtil.overrideFonts(context, view, font)

    fun applyFont(context: Context?, view: View, font: String, size: Float) = setFont(context, view, font, size)

    fun dpToPx(context: Context?, dp: Int) = Utils.convertDpToPixel(dp.toFloat(), context!!)
}
