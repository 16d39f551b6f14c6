/*
 * Lists frame image paths as thumbnails in a RecyclerView and handles picking one for the video
 * being edited. Each pick is reported to the FrameAdapterListener. For a real frame, the image is
 * decoded, center-cropped to MyApplication's video size and saved as a PNG in Utils.frameFile,
 * while a "no_frame" pick just deletes that file. The checked row is found on each bind by
 * comparing against the hosting ActivityVideoEditor's frame, and lastPos remembers the previous
 * pick so both rows are redrawn.
 */
package com.garlevan.videomaker.ui.adapters

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garlevan.videomaker.MyApplication
import com.garlevan.videomaker.R
import com.garlevan.videomaker.listener.FrameAdapterListener
import com.garlevan.videomaker.ui.activity.ActivityVideoEditor
import com.garlevan.videomaker.util.ScalingUtilities
import com.garlevan.videomaker.util.Utils

import java.io.FileOutputStream

import com.bumptech.glide.Glide

class FramesAdapter(
    frameDrawables: List<String>,
    frameAdapterListener: FrameAdapterListener?
) : RecyclerView.Adapter<FramesAdapter.Holder>() {

    /**
     * Row of the last pick, starting at 0, so the first pick also redraws the first row. For
     * example, picking row 3 then row 5 redraws rows 0 and 3, then rows 3 and 5, leaving lastPos
     * at 5.
     */
    private var lastPos: Int = 0
    private val myApplication: MyApplication = MyApplication.instance
    private var frames: List<String>? = frameDrawables
    private var frameAdapterListener: FrameAdapterListener? = frameAdapterListener

    init {
        // The first entry ("no frame") is reported as the starting frame, so an empty list throws
        // here; a frame file left from an earlier video goes with it.
        this.frameAdapterListener?.setFrame(frames!![0])
        Utils.deleteFile(Utils.frameFile)
    }

    override fun getItemCount(): Int {
        return frames!!.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = frames!![position]
        holder.ivThumb.scaleType = ImageView.ScaleType.FIT_XY
        Glide.with(holder.itemView.context).load(item).into(holder.ivThumb)

        // The hosting context must be ActivityVideoEditor or this cast throws. The frame is read
        // once at bind time and captured by the click listener below, so a row compares against
        // the value it was bound with.
        var frame = (holder.itemView.context as ActivityVideoEditor).frame

        holder.checkBoxSelect.isChecked = (item == frame)
        // Only the first row shows the "no frame" label; every other row shows just its thumbnail.
        holder.tvNoFrame.visibility = if (position == 0) View.VISIBLE else View.GONE

        holder.clickableView.setOnClickListener {
            // Clicking the row that matched the activity's frame when bound does nothing.
            if (item != frame) {
                frameAdapterListener?.setFrame(item)
                // Paths containing "no_frame" take the else branch, which only deletes the stored
                // frame file and moves the check mark.
                if (!item.contains("no_frame")) {
                    notifyItemChanged(lastPos)
                    notifyItemChanged(position)
                    lastPos = position
                    // The previous frame file is removed before the new one is written, so a
                    // failed decode or write leaves no older frame in its place.
                    Utils.deleteFile(Utils.frameFile)
                    // Store the chosen frame scaled to the video size
                    try {
                        val b =
                            BitmapFactory.decodeFile(item)
                        val bit = ScalingUtilities.scaleCenterCrop(
                            b,
                            MyApplication.videoWidth,
                            MyApplication.videoHeight
                        )
                        val fOut =
                            FileOutputStream(Utils.frameFile)
                        bit.compress(
                            Bitmap.CompressFormat.PNG,
                            100,
                            fOut
                        )
                        fOut.flush()
                        fOut.close()
                        bit.recycle()
                        System.gc()
                    } catch (e: Exception) {
                    }
                } else {
                    Utils.deleteFile(Utils.frameFile)
                    notifyItemChanged(lastPos)
                    notifyItemChanged(position)
                    lastPos = position
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.frmae_item,
                parent,
                false
            )
        )
    }


    /**
     * Holds the views of one frame row; clickableView carries the selection listener set in
     * onBindViewHolder, and checkBoxSelect is reset on every bind.
     */
    inner class Holder(mainView: View) : RecyclerView.ViewHolder(mainView) {
        val ivThumb: ImageView = mainView.findViewById(R.id.iv_thumb)
        var checkBoxSelect: CheckBox = mainView.findViewById(R.id.cb_select)
        val clickableView: View = mainView.findViewById(R.id.clicker_view)
        val tvNoFrame: TextView = mainView.findViewById(R.id.tv_no_frame)

    }

}
