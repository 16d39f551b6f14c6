/*
 * Supplies the rows of a list of ad providers, each showing the provider's name and a tappable
 * "View" link inside a bordered box, all tinted with the one color passed to the constructor.
 * getCount, getItem and getItemId expose the list by position, with the position itself used as
 * the id. getView either inflates a new row or reuses a recycled one, keeping a MyHolder in the
 * row's tag. It then fills the row from the provider at that position.
 */
package com.google.android.ads.consent.adapters

import android.annotation.SuppressLint
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.ads.consent.R
import com.google.android.ads.consent.models.AdProviders
import com.google.android.ads.consent.util.SpannableText
import com.google.android.ads.consent.widget.VectorDrawableShape

import java.util.ArrayList

class AdProviderAdapter(private var providers: ArrayList<AdProviders>, private val color: Int) : BaseAdapter() {
    override fun getCount(): Int {
        return providers.size
    }

    override fun getItem(position: Int): Any {
        return providers[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressLint("NewApi")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {

        // A non-null convertView is a recycled row whose tag already holds a MyHolder from an
        // earlier call.
        var view = convertView

        val holder: MyHolder

        if (view == null) {
            val li = LayoutInflater.from(parent!!.context)
            // Inflating with a null root means the layout_* attributes on the root of
            // provider_items are not applied against the parent.
            view = li.inflate(R.layout.provider_items, null)
            holder = MyHolder()
            view!!.tag = holder
        } else {
            holder = view.tag as MyHolder
        }

        // The child views are looked up again on every call, even for recycled rows, so the holder
        // only saves creating a new MyHolder.
        holder.providerBorderLayout = view.findViewById(R.id.provider_border_layout)
        holder.providerName = view.findViewById(R.id.provider_name)
        holder.providerLink = view.findViewById(R.id.provider_link)

        val provider = providers[position]

        val name = provider.getName()
        holder.providerName?.text = name
        holder.providerName?.setTextColor(color)

        val linktext = "<a href=" + provider.getLink() + ">View</a>"
        holder.providerLink?.setOnClickListener { it.invalidate() }

        holder.providerLink?.text = Html.fromHtml(linktext)
        holder.providerLink?.setLinkTextColor(color)
        // The !! throws if provider_items lacks a provider_link view; the link styling below
        // assumes the view exists.
        SpannableText.stripUnderlines(holder.providerLink!!)
        // Without this movement method, taps on the anchor's URLSpan would not open the link.
        holder.providerLink?.movementMethod = LinkMovementMethod.getInstance()

        // The Linear layout drawable
        holder.providerBorderLayout?.setBackgroundDrawable(VectorDrawableShape.setupBorderDrawable().setCornerRadius(5f).setStroke(1, color).apply())

        return view
    }

    class MyHolder {
        var providerName: TextView? = null
        var providerLink: TextView? = null
        var providerBorderLayout: LinearLayout? = null
    }
}
