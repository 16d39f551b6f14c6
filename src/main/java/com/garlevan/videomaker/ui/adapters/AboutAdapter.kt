/*
 * Feeds a RecyclerView with about entries, each showing a name, a description and an icon.
 * onBindViewHolder picks one of two layouts by icon: an icon of 0 hides the image and separator
 * and turns the click-here label inside the description into a link that starts the rate-app flow.
 * A row that has an icon but an empty description shows only its name, in a larger size. Rows
 * arrive through setItems.
 */
package com.garlevan.videomaker.ui.adapters

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garlevan.videomaker.R
import com.garlevan.videomaker.ui.model.AboutModel
import com.garlevan.videomaker.util.BaseApp
import com.garlevan.videomaker.util.ShareUtil
import com.garlevan.videomaker.util.Utils

class AboutAdapter : RecyclerView.Adapter<AboutAdapter.ItemHolder>() {

    /**
     * Public and mutable: if code outside this adapter changes it directly, that code must also
     * call a notify method.
     */
    val aboutModels: MutableList<AboutModel> = ArrayList()

    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val textName: TextView = itemView.findViewById(R.id.about_txt_name)
        val textDescription: TextView = itemView.findViewById(R.id.about_txt_description)
        val imageView: ImageView = itemView.findViewById(R.id.imageView)
        val viewSeparator: View = itemView.findViewById(R.id.about_separator)

        init {
            // Runs once per holder, so the font is set at creation and not on every bind.
            Utils.deepChangeTextColor(itemView.context, itemView as ViewGroup, "fonts/HacenTunisiaLt.ttf", 9f)
        }
    }

    override fun getItemCount(): Int {
        return aboutModels.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        return ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_about, parent, false))
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val model = aboutModels[position]

        val description = if (Utils.isHttpOrHttpsUrl(model.description!!))
            model.description!!.replace("https://", "").replace("http://", "")
        else
            model.description!!

        holder.textName.text = model.name
        holder.textDescription.text = description
        holder.imageView.setImageResource(model.icon)

        // Holders are recycled, so both branches must set visibility, or a row could keep another
        // row's hidden icon.
        if (model.icon == 0) {
            holder.imageView.visibility = View.GONE
            holder.viewSeparator.visibility = View.GONE
            // makeLinks attaches the span where this label appears in the description, so the
            // description must contain this exact string.
            val here = holder.itemView.context.resources.getString(R.string.click_here_label)
            holder.textDescription.setLinkTextColor(Color.BLUE)
            val playStoreLinkClickSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    widget.invalidate()
                    ShareUtil.rateApp(holder.itemView.context)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = true
                    ds.textSize = BaseApp.dimension(17).toFloat()
                    // Darken the link while it is being pressed
                    val color = if (holder.textDescription.isPressed && holder.textDescription.selectionStart != -1) {
                        val text = holder.textDescription.text.toString().substring(
                                holder.textDescription.selectionStart,
                                holder.textDescription.selectionEnd)
                        if (text == here) Color.DKGRAY else Color.BLUE
                    } else {
                        Color.BLUE
                    }
                    ds.color = color
                }
            }
            Utils.makeLinks(holder.textDescription, arrayOf(here), arrayOf<ClickableSpan>(playStoreLinkClickSpan))
        } else {
            holder.imageView.visibility = View.VISIBLE
            holder.viewSeparator.visibility = View.VISIBLE
        }

        // Only rows that have an icon and an empty description collapse to the name at 20sp. Every
        // other row resets to 16sp, which undoes a recycled holder's earlier state.
        if (model.icon != 0 && holder.textDescription.text == "") {
            holder.textDescription.visibility = View.GONE
            holder.textName.textSize = 20f
        } else {
            holder.textDescription.visibility = View.VISIBLE
            holder.textName.textSize = 16f
        }
    }

    /**
     * Notifies after each item, so setItems with n items causes n full refreshes.
     */
    private fun add(aboutModel: AboutModel) {
        aboutModels.add(aboutModel)
        notifyDataSetChanged()
    }

    fun setItems(items: ArrayList<AboutModel>) {
        for (item in items) add(item)
    }
}
