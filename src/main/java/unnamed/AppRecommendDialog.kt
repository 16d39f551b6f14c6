/*
 * Builds a recommended-apps dialog entirely in code and fills it from a network fetch. A caller
 * sets the request key, category, keyword and extra value through chained setters, then calls
 * show. show assembles a vertical layout with a title, a spinner, an error row and a list. When
 * the device is online, a LinkFetcher is configured from the stored fields, and its results reach
 * the list adapter through ResponseCallback. The layout is then hosted in either a plain Dialog or
 * a BottomSheetDialog, whose show listener expands the sheet.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.ads.consent.util.CheckNetwork
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * The context is nullable, but show force-unwraps it, so calling show with a null context throws.
 */
class AppRecommendDialog(private val context: Context?) {

    companion object FACTORY {
        fun create(context: Context): AppRecommendDialog {
            return AppRecommendDialog(context)
        }
    }

    /**
     * The fetch settings are passed to LinkFetcher unchanged. requestKey starts as null and the
     * other three start as empty strings, and every setter also accepts null.
     */
    private var requestKey: String? = null
    private var category: String? = ""
    private var keyword: String? = ""
    private var extraValue: String? = ""

    /**
     * Each setter returns this so calls chain, e.g.
     * create(ctx).setCategory(c).setRequestKey(k).show(DialogMode.SHEET_BOTTOM).
     */
    fun setCategory(category: String?): AppRecommendDialog {
        this.category = category
        return this
    }

    fun setKeywordAndValue(keyword: String?, extraValue: String?): AppRecommendDialog {
        this.keyword = keyword
        this.extraValue = extraValue
        return this
    }

    fun setRequestKey(requestKey: String?): AppRecommendDialog {
        this.requestKey = requestKey
        return this
    }

    fun show(dialogMode: DialogMode) {

        val mainParent = LinearLayout(context)
        val layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        // These margins are raw pixels, unlike the progress height below, which is converted from
        // dp.
        layoutParams.topMargin = 5
        layoutParams.leftMargin = 5
        layoutParams.rightMargin = 5
        layoutParams.bottomMargin = 5
        mainParent.layoutParams = layoutParams
        mainParent.orientation = LinearLayout.VERTICAL
        mainParent.gravity = Gravity.CENTER
        mainParent.setBackgroundResource(R.drawable.bottom_sheet_dialog_bg)


        val loading = ProgressBar(context)
        // The 50 dp height is converted to pixels and truncated to Int, while the surrounding 50
        // margins stay in pixels.
        val progressHeight = AdHelper.dpToPx(context, 50).toInt()
        val layoutParams2: LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(MATCH_PARENT, progressHeight)
        layoutParams2.leftMargin = 50
        layoutParams2.rightMargin = 50
        layoutParams2.bottomMargin = 50
        layoutParams2.topMargin = 50
        loading.layoutParams = layoutParams2


        val title = TextView(context)
        val titleLayoutParam = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        title.layoutParams = titleLayoutParam
        title.setBackgroundResource(R.drawable.bottom_sheet_dialog_title_bg)
        title.textSize = 15f
        title.setTextColor(context!!.resources.getColor(R.color.dialog_title_text_color))
        title.text = "Hello, I just found these great apps for you."
        title.gravity = Gravity.CENTER_HORIZONTAL
        // The title starts hidden and becomes visible only in ResponseCallback.onResponseSuccess.
        title.visibility = View.GONE
        title.setPadding(
            AdHelper.dpToPx(context, 10).toInt(),
            AdHelper.dpToPx(context, 10).toInt(),
            AdHelper.dpToPx(context, 10).toInt(),
            AdHelper.dpToPx(context, 10).toInt()
        )


        val errorLayout = LinearLayout(context)
        val layoutParams3: LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        layoutParams3.bottomMargin = 50
        layoutParams3.topMargin = 50
        errorLayout.layoutParams = layoutParams3
        errorLayout.gravity = Gravity.CENTER_VERTICAL

        val icon = ImageView(context)
        val iconSize = AdHelper.dpToPx(context, 80).toInt()
        // The width is 80 dp converted to pixels, and the height follows the drawable.
        val layoutParams5 = LinearLayout.LayoutParams(iconSize, WRAP_CONTENT)
        icon.layoutParams = layoutParams5
        icon.setImageResource(R.drawable.ic_wifi_error)

        val errorTextView = TextView(context)
        val layoutParams4: LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        errorTextView.layoutParams = layoutParams4
        errorTextView.textSize = 16f


        val adView = RecyclerView(context!!)
        val layoutParams6 = LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        adView.layoutParams = layoutParams6

        // The order of addView calls sets the vertical order: title, spinner, error row (icon
        // beside text), then the list.
        mainParent.addView(title)
        mainParent.addView(loading)
        errorLayout.addView(icon)
        errorLayout.addView(errorTextView)
        mainParent.addView(errorLayout)
        mainParent.addView(adView)

        val adapter = AppListAdapter(context)

        adView.layoutManager = LinearLayoutManager(context)

        adView.adapter = adapter
        // A tapped item's url is handed straight to AdHelper.handleItemClick with this dialog's
        // context.
        adapter.setItemClickListener(object : ItemClickListener {
            override fun onItemClick(url: String?) {
                AdHelper.handleItemClick(context, url)
            }
        })

        // The fetch starts only when connectivity is reported. The spinner stays visible until the
        // callback hides it, and the error row is removed from the layout.
        if (CheckNetwork.getInstance(context!!).checkConnectivity()) {
            errorLayout.visibility = View.GONE
            // The fetcher is configured inside apply, and fetchLinks then runs on that same
            // instance with a callback holding the spinner, title and adapter.
            LinkFetcher.FACTORY.create(context).apply {
                setLinkUrl(requestKey)
                setPath(category)
                setQuery(keyword, extraValue)
            }.fetchLinks(ResponseCallback(loading, title, adapter))

        } else {
            // When offline, no fetch is made and there is no retry; only the error row shows, and
            // the spinner is hidden.
            errorTextView.text = "You have disconnected. check your network connection and try again"
            errorLayout.visibility = View.VISIBLE
            loading.visibility = View.GONE
        }


        // The font is applied to the whole tree root after every child view has been added.
        AdHelper.applyFont(context, mainParent, "ar_font.ttf", 9f)

        when (dialogMode) {
            DialogMode.NORMAL -> {
                Dialog(context!!, R.style.MyDialogTheme).apply {
                    setContentView(mainParent)
                    // The animation style is set on the window before show, so it applies to this
                    // display.
                    window!!.attributes.windowAnimations = R.style.DialogAnimation
                    show()
                }
            }
            DialogMode.SHEET_BOTTOM -> {
                BottomSheetDialog(context!!, R.style.BottomSheetDialogTheme).apply {
                    setContentView(mainParent)
                    // Only the bottom-sheet branch gets SheetShowListener, which is what makes its
                    // cast to BottomSheetDialog hold.
                    setOnShowListener(SheetShowListener)
                    show()
                }
            }
        }
    }


    /**
     * On error, only the spinner is hidden. The title stays hidden and the list stays empty, so
     * the dialog shows just its background.
     */
    class ResponseCallback(
        private val loading: ProgressBar,
        private val title: TextView,
        private val adapter: AppListAdapter
    ) : ResponseListener {
        override fun onResponseError(message: String?) {
            Logger.log("onResponseError", message.toString())
            loading.visibility = View.GONE
        }

        override fun onResponseSuccess(pojo: ArrayList<AdItem>) {
            // firstOrNull makes an empty result log "null" instead of throwing.
            Logger.log("onResponseSuccess", pojo.firstOrNull()?.name.toString())
            loading.visibility = View.GONE
            title.visibility = View.VISIBLE
            adapter.setItems(pojo)
        }
    }

    object SheetShowListener : DialogInterface.OnShowListener {
        override fun onShow(dialogInterface: DialogInterface?) {
            // Posting with a zero delay defers expansion to a later pass of the current thread's
            // message loop, after show returns.
            Handler().postDelayed(
                ExpandSheetRunnable(dialogInterface),
                0
            )
        }

        // Opens the shown bottom sheet fully
        class ExpandSheetRunnable(private val di: DialogInterface?) : Runnable {
            override fun run() {
                // design_bottom_sheet is the Material container view for the sheet. If it is not
                // found, the !! throws.
                val bottomSheet: FrameLayout =
                    (di as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
                val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(bottomSheet)
                // Setting STATE_EXPANDED opens the sheet at full height instead of its peek
                // height.
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }
}
