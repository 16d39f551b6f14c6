/*
 * Keeps its own filtered copy of the AdItems and builds each row in code as a padded TextView.
 * setItems replaces the whole list and refreshes. Binding puts the app's name in the row and
 * attaches a click that passes the app's store URL to the listener, if one is set.
 */
package unnamed

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The rows of AppRecommendDialog: an app's name each; a tap hands the app's store page to the listener. */
class AppListAdapter(private val context: Context?) : RecyclerView.Adapter<AppListAdapter.Holder>() {
    private val items = ArrayList<AdItem>()
    private var listener: ItemClickListener? = null

    fun setItemClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    fun setItems(items: ArrayList<AdItem>) {
        // Clearing first means repeated calls replace the list instead of adding to it. The filter
        // tests isVisible == true, so an item whose flag is null is dropped too.
        this.items.clear()
        // as AdAdapter: visible apps only, never the running app itself
        this.items.addAll(items.filter { it.isVisible == true && it.packageName != context?.packageName })
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val row = TextView(parent.context)
        // The 12dp padding is converted to pixels through AdHelper with the adapter's context.
        val padding = AdHelper.dpToPx(context, 12).toInt()
        row.setPadding(padding, padding, padding, padding)
        row.textSize = 16f
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return Holder(row)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        // The listener is set on every bind because holders are reused, and each row must point at
        // the item it now shows.
        holder.name.setOnClickListener { listener?.onItemClick(AdHelper.storeUrl(item.packageName)) }
    }

    class Holder(val name: TextView) : RecyclerView.ViewHolder(name)
}
