/*
 * Shows text-card background patterns as image thumbnails and reports which pattern is tapped.
 * setPatterns appends source strings to patternsList, and each bound row loads its string with
 * Glide into an ImageView while a progress bar is visible. A tap on the row sends the listener a
 * string looked up by the row's position, so the result relies on FileUtils returning entries in
 * the same order as patternsList. The listener starts null and is set through listener().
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
import com.garlevan.videomaker.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class TextCardPatternAdapter extends RecyclerView.Adapter<TextCardPatternAdapter.Holder> {
    public ArrayList<String> patternsList = new ArrayList<>();
    public OnItemClickListener<String> onItemClickListener;

    public final class Holder extends RecyclerView.ViewHolder {
        public final ImageView ivPatternPreview;
        public final ProgressBar progressBar;

        public Holder(View itemView) {
            super(itemView);
            this.progressBar = itemView.findViewById(R.id.progress_bar);
            this.ivPatternPreview = itemView.findViewById(R.id.img_grid_item);
        }

        public final ProgressBar getProgressBar() {
            return this.progressBar;
        }

        public final ImageView getIvPatternPreview() {
            return this.ivPatternPreview;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_pattern, parent, false);
        return new Holder(view);
    }

    /**
     * pos is final so the click handler can use it; it stays the position from this bind until the
     * row is bound again.
     */
    @Override
    public void onBindViewHolder(final Holder holder, final int pos) {
        // Used only to start the Glide load; the tap does not read it.
        String pattern = this.patternsList.get(pos);
        // Glide ties the request to this context's lifecycle, and calling into on a recycled
        // ImageView cancels the request it still held.
        RequestBuilder<Drawable> load = Glide.with(holder.itemView.getContext()).load(pattern);
        // Hides the progress bar whether the image loads or fails.
        load.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException error, Object model, Target<Drawable> target,
                    boolean isFirstResource) {
                // GONE, not INVISIBLE, so the bar also gives up its layout space.
                holder.getProgressBar().setVisibility(View.GONE);
                // Returning false leaves the failure unhandled, so Glide still updates the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                    DataSource dataSource, boolean isFirstResource) {
                holder.getProgressBar().setVisibility(View.GONE);
                // Returning false lets Glide go on to set the drawable into the ImageView.
                return false;
            }
        });
        load.into(holder.getIvPatternPreview());
        // Set on the whole row on every bind, replacing any handler left from the holder's
        // previous row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnItemClickListener<String> listener = TextCardPatternAdapter.this.onItemClickListener;
                if (listener != null) {
                    // The clicked pattern is taken from FileUtils at the same position.
                    listener.onItemClick(view, FileUtils.INSTANCE.loadPattern().get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.patternsList.size();
    }

    /**
     * Until this is called the field is null, and taps are ignored.
     */
    public final void listener(OnItemClickListener<String> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Appends without clearing and keeps duplicates; an empty list adds nothing and triggers no
     * refresh.
     */
    public final void setPatterns(List<String> patterns) {
        for (String pattern : patterns) {
            add(pattern);
        }
    }

    private final void add(String pattern) {
        this.patternsList.add(pattern);
        // One full refresh per appended pattern, so n patterns redraw every row n times.
        notifyDataSetChanged();
    }
}
