/*
 * Shows a fixed row of twelve effect preview thumbnails and tracks one selected position. Each
 * bitmap comes by position from the static preview list on ActivityImageEditor. getItemCount
 * always reports 12, however many previews exist, and bind shows no image past the end of that
 * list. setSelectedItem makes RecyclerView rebind both the old and the new selection.
 */
package com.garlevan.videomaker.ui.adapters;

import android.content.Context;
import android.media.effect.Effect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlevan.videomaker.R;
import com.garlevan.videomaker.ui.activity.ActivityImageEditor;

public class ImageEffectsAdapter extends RecyclerView.Adapter<ImageEffectsAdapter.MyViewHolder> {

    public LayoutInflater inflater;
    /**
     * Starts at 0, so the first row counts as selected before any call. setSelectedItem treats -1
     * as no previous selection to refresh.
     */
    public int selectedItem = 0;
    public Context mContext;
    public Effect effect;

    public Object getItem(int i) {
        return null;
    }

    public ImageEffectsAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView roundedImageView;

        public MyViewHolder(View view) {
            super(view);

            roundedImageView = view.findViewById(R.id.gallery_image_preview_item);
        }

        /**
         * A position at or beyond the preview list's size shows no image, so a recycled row drops its old one.
         */
        private void bind(int position) {

            if(position< ActivityImageEditor.Companion.getBitmapPreview().size()){
                roundedImageView.setImageBitmap(ActivityImageEditor.Companion.getBitmapPreview().get(position));
            } else {
                roundedImageView.setImageDrawable(null);
            }
        }

    }

    public int getItemCount() {
        // Fixed count: positions 0 to 11 are always bound, and bind clears any of them that have
        // no preview.
        return 12;
    }

    public ImageEffectsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new ImageEffectsAdapter.MyViewHolder(this.inflater.inflate(R.layout.gallery_image_layout, parent, false));
    }

    public void onBindViewHolder(ImageEffectsAdapter.MyViewHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * For example, if the selection is 2 and this is called with 5, rows 2 and 5 are both rebound
     * and selectedItem becomes 5. If it is called with the current position, that row is simply
     * notified twice.
     */
    public void setSelectedItem(int position) {
        if (this.selectedItem != -1) {
            notifyItemChanged(this.selectedItem);
        }
        if (this.selectedItem != position) {
            this.selectedItem = position;
        }
        notifyItemChanged(position);
    }

}
