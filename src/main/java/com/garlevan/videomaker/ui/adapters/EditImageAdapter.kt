package com.garlevan.videomaker.ui.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garlevan.videomaker.MyApplication
import com.garlevan.videomaker.R
import com.garlevan.videomaker.ui.activity.ActivityImageEditor
import com.garlevan.videomaker.util.Constants
import java.util.Collections

/**
 * The selected pictures in the order the video shows them. Each one's edit mark opens the image
 * editor on it (request PICK_EDIT); the caller replaces the picture at tempPosition with the result.
 */
class EditImageAdapter(private val context: Context) : RecyclerView.Adapter<ImageAlbumAdapter.Holder>() {
    private val myApplication = MyApplication.instance
    private val requestManager = Glide.with(context)

    /** Exchanges two pictures; the dragged view moves to [to] and the other one takes its place. */
    fun swap(from: Int, to: Int) {
        Collections.swap(myApplication.selectedImages, from, to)
        notifyItemMoved(from, to)
        if (to - from > 1) notifyItemMoved(to - 1, from)
        if (from - to > 1) notifyItemMoved(to + 1, from)
    }

    override fun getItemCount() = myApplication.selectedImages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageAlbumAdapter.Holder {
        val holder = ImageAlbumAdapter.Holder(LayoutInflater.from(parent.context).inflate(R.layout.image_grid_item, parent, false))
        holder.mark.setImageResource(R.drawable.ic_edit)
        return holder
    }

    override fun onBindViewHolder(holder: ImageAlbumAdapter.Holder, position: Int) {
        val data = myApplication.selectedImages[position]
        requestManager.load(data.imagePath).into(holder.thumb)
        holder.mark.setOnClickListener {
            myApplication.tempPosition = holder.adapterPosition
            (context as Activity).startActivityForResult(Intent(context, ActivityImageEditor::class.java)
                .putExtra("IMAGE_SOURCE", data.imagePath), Constants.REQUEST.PICK_EDIT)
        }
    }
}
