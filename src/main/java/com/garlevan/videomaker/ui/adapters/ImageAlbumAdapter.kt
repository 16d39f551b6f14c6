/*
 * Shows one album's pictures in a grid and keeps MyApplication's shared selectedImages list in
 * step with taps. Nothing is cached: the album list and the selection are both read from
 * MyApplication each time they are needed, so counts, marks and taps follow the state at that
 * moment. A tap changes the selection, redraws the tapped cell and only then tells the listener.
 * Holder is shared with EditImageAdapter, which gives the same cell an edit mark in place of the
 * check.
 */
package com.garlevan.videomaker.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garlevan.videomaker.MyApplication
import com.garlevan.videomaker.R
import com.garlevan.videomaker.getsetdata.ImageData
import com.garlevan.videomaker.listener.OnItemClickListener

/**
 * The pictures of the album MyApplication holds as selected. A tap adds the picture to the
 * selection, or removes it when it is already there (matched by path); selected ones are marked.
 */
class ImageAlbumAdapter(context: Context) : RecyclerView.Adapter<ImageAlbumAdapter.Holder>() {
    private val myApplication = MyApplication.instance
    private val requestManager = Glide.with(context)
    private var onItemClickListener: OnItemClickListener<ImageData?>? = null

    /**
     * Each read asks getImageByAlbum again with the current selectedFolderId, so getItemCount and
     * onBindViewHolder see whichever folder is selected when they run.
     */
    private val images: ArrayList<ImageData>
        get() = myApplication.getImageByAlbum(myApplication.selectedFolderId)

    fun setOnItemClickListener(listener: OnItemClickListener<ImageData?>) {
        onItemClickListener = listener
    }

    /**
     * Matching on imagePath finds a picture even when a different ImageData object stands for it;
     * gives -1 when it is not selected.
     */
    private fun selectedIndex(data: ImageData) =
        myApplication.selectedImages.indexOfFirst { it.imagePath == data.imagePath }

    override fun getItemCount() = images.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val holder = Holder(LayoutInflater.from(parent.context).inflate(R.layout.image_grid_item, parent, false))
        holder.mark.setImageResource(R.drawable.ic_check)
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val data = images[position]
        requestManager.load(data.imagePath).into(holder.thumb)
        holder.mark.visibility = if (selectedIndex(data) >= 0) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { v ->
            val index = selectedIndex(data)
            if (index >= 0) {
                myApplication.removeSelectedImage(index)
            } else {
                myApplication.selectedImages.add(data)
            }
            // adapterPosition rather than the bound position, as the cell may have moved since
            // binding; rebinding it shows or hides the mark.
            notifyItemChanged(holder.adapterPosition)
            // Called after the selection changed, so the listener sees the new state.
            onItemClickListener?.onItemClick(v, data)
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val thumb: ImageView = view.findViewById(R.id.iv_thumb)
        val mark: ImageView = view.findViewById(R.id.iv_mark)
    }
}
