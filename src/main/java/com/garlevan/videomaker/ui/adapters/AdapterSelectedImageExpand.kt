/*
 * Reads items straight from MyApplication.selectedImages, so count and order follow the shared
 * selection, and a tap removes from that same list before notifying the view and the listener. It
 * reuses the album grid's holder, with the mark set once to the remove icon.
 */
package com.garlevan.videomaker.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garlevan.videomaker.MyApplication
import com.garlevan.videomaker.R
import com.garlevan.videomaker.getsetdata.ImageData
import com.garlevan.videomaker.listener.OnItemClickListener

/**
 * The selected pictures, in order. A tap removes the picture from the selection; while the panel
 * is expanded each picture shows its remove mark.
 */
class AdapterSelectedImageExpand(context: Context) : RecyclerView.Adapter<ImageAlbumAdapter.Holder>() {
    private val myApplication = MyApplication.instance
    private val requestManager = Glide.with(context)
    private var onItemClickListener: OnItemClickListener<ImageData?>? = null
    var expand = false

    fun setOnItemClickListener(listener: OnItemClickListener<ImageData?>) {
        onItemClickListener = listener
    }

    override fun getItemCount() = myApplication.selectedImages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageAlbumAdapter.Holder {
        val holder = ImageAlbumAdapter.Holder(LayoutInflater.from(parent.context).inflate(R.layout.image_grid_item, parent, false))
        holder.mark.setImageResource(R.drawable.ic_remove)
        return holder
    }

    override fun onBindViewHolder(holder: ImageAlbumAdapter.Holder, position: Int) {
        val data = myApplication.selectedImages[position]
        requestManager.load(data.imagePath).into(holder.thumb)
        // Read at bind time, so a change of expand shows only on views that are bound again.
        holder.mark.visibility = if (expand) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { v ->
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                myApplication.removeSelectedImage(pos)
                notifyItemRemoved(pos)
                // The listener gets the removed picture after the list has changed.
                onItemClickListener?.onItemClick(v, data)
            }
        }
    }
}
