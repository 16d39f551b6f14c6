/*
 * Backs an adapter view that shows each option's name beside its icon. getView inflates a row only
 * when it gets no view to reuse. It keeps the row's child views in a ViewHolder stored in the
 * view's tag, so reused rows skip the lookups and only rebind text and icon.
 */
package com.garlevan.videomaker.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.garlevan.videomaker.R
import com.garlevan.videomaker.ui.model.AboutOptionsModel
import com.garlevan.videomaker.util.FontUtil

class AboutOptionsAdapter(context: Context, objects: List<AboutOptionsModel>) : ArrayAdapter<AboutOptionsModel>(context, 0, objects) {

    class ViewHolder {
        var optionNameView: TextView? = null
        var optionIconView: ImageView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var cv = convertView
        val viewHolder: ViewHolder

        // Size and font are set only on fresh inflation, so each reused row keeps its styling.
        if (cv == null) {
            cv = LayoutInflater.from(context).inflate(R.layout.about_link_options, parent, false)
            viewHolder = ViewHolder()
            viewHolder.optionNameView = cv.findViewById<TextView>(R.id.option_name)
            viewHolder.optionIconView = cv.findViewById<ImageView>(R.id.option_icon)
            viewHolder.optionNameView?.textSize = 14f
            FontUtil.overrideFonts(parent.context, viewHolder.optionNameView!!,
                    "fonts/HacenTunisiaLt.ttf")
            cv?.tag = viewHolder
        } else {
            // Reuse assumes every convertView came from this method and so carries a ViewHolder
            // tag; any other tag fails the cast.
            viewHolder = cv.tag as ViewHolder
        }

        val option = getItem(position)

        // If getItem returns null, a reused row keeps the previous option's text and icon.
        if (option != null) {
            viewHolder.optionNameView?.text = option.name
            // option.icon is used as a drawable resource id.
            viewHolder.optionIconView?.setImageDrawable(parent.context.resources.getDrawable(option.icon))
        }

        return cv!!
    }

}
