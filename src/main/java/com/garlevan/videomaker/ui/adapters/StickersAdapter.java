/*
 * Shows a list of sticker image sources in a RecyclerView and reports which one the user taps.
 * Sources are appended through setStickers. Each bound row loads its source with Glide into an
 * ImageView while a progress bar shows, and a tap hands the bound string to the
 * OnItemClickListener given at construction. getItemCount reads the same public list, so rows
 * exist only for strings already appended.
 */
package com.garlevan.videomaker.ui.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.garlevan.videomaker.R;
import com.garlevan.videomaker.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class StickersAdapter extends RecyclerView.Adapter<StickersAdapter.Holder> {
    /**
     * Backing list in display order; it only grows, since nothing here removes or clears entries.
     */
    public ArrayList<String> stickersList = new ArrayList<>();
    /**
     * May be null, and taps are then ignored; it is read at tap time, so reassigning it affects
     * rows already bound.
     */
    public OnItemClickListener<String> onItemClickListener;

    public final class Holder extends RecyclerView.ViewHolder {
        public final ImageView ivSticker;
        public final ProgressBar progressBar;

        public Holder(View mainView) {
            super(mainView);
            // super set itemView to mainView, so both lookups search the same inflated
            // sticker_item layout.
            this.progressBar = this.itemView.findViewById(R.id.progress_bar);
            this.ivSticker = mainView.findViewById(R.id.image_editing);
        }

        public final ProgressBar getProgressBar() {
            return this.progressBar;
        }

        public final ImageView getIvSticker() {
            return this.ivSticker;
        }
    }

    public StickersAdapter(OnItemClickListener<String> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int pos) {
        final String sticker = this.stickersList.get(pos);
        // Glide ties the request to this context's lifecycle, and calling into on a recycled
        // ImageView cancels the request it still held.
        RequestBuilder<Drawable> requestBuilder = Glide.with(holder.itemView.getContext()).load(sticker);
        // Hides the progress bar whether the image loads or fails.
        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException error, Object model, Target<Drawable> target,
                    boolean isFirstResource) {
                // GONE, not INVISIBLE, so the bar also gives up its layout space.
                holder.getProgressBar().setVisibility(View.GONE);
                // Returning false leaves the failure unhandled, so Glide still updates the target
                // as usual.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                    DataSource dataSource, boolean isFirstResource) {
                holder.getProgressBar().setVisibility(View.GONE);
                // Returning false lets Glide go on to place the drawable into the ImageView.
                return false;
            }
        });
        requestBuilder.into(holder.getIvSticker());
        // Set on every bind, replacing the handler a recycled view kept from its last row; sticker
        // is captured final, so the tap reports the string bound here.
        holder.getIvSticker().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnItemClickListener<String> listener = StickersAdapter.this.onItemClickListener;
                if (listener != null) {
                    listener.onItemClick(view, sticker);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.stickersList.size();
    }

    /**
     * Appends without clearing, so calling it twice with ["a","b"] leaves four entries; duplicates
     * are kept and an empty list changes nothing.
     */
    public final void setStickers(List<String> stickers) {
        for (String sticker : stickers) {
            add(sticker);
        }
    }

    private final void add(String sticker) {
        this.stickersList.add(sticker);
        // Redraws every row once per appended element, so a list of n stickers triggers n full
        // refreshes.
        notifyDataSetChanged();
    }
}
