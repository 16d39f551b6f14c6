package unnamed

import com.google.gson.annotations.SerializedName

/**
 * One app of the website's apps list, filled by Gson from a JSON object with the keys id (the
 * package name), title, developer, rating, iconUrl and visible. The adapters read the same values
 * as packageName, appName or name, and imageUrl.
 */
class AdItem {
    var id: String? = null
    var title: String? = null
    var developer: String? = null
    var rating: Double? = null
    var iconUrl: String? = null
    @field:SerializedName("visible")
    var isVisible: Boolean? = null

    val packageName get() = id
    val appName get() = title
    val name get() = title
    val imageUrl get() = iconUrl
}
