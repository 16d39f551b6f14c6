/*
 * Shows fonts as a grid of "Abc" samples, each drawn in its own typeface, and reports the tapped
 * typeface. setFonts appends Font objects to fontsList. onBindViewHolder reads the Font at the
 * row's position to style the sample, and the whole row forwards the same Font's typeface to the
 * listener set through listener(). Until a listener is set, taps do nothing.
 */
package com.garlevan.videomaker.ui.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlevan.videomaker.R;
import com.garlevan.videomaker.listener.OnItemClickListener;
import com.garlevan.videomaker.ui.model.Font;

import java.util.ArrayList;
import java.util.List;

public final class TextCardFontStyleAdapter extends RecyclerView.Adapter<TextCardFontStyleAdapter.Holder> {
    public ArrayList<Font> fontsList = new ArrayList<>();
    public OnItemClickListener<Typeface> onItemClickListener;

    public final class Holder extends RecyclerView.ViewHolder {
        public final ProgressBar progressBar;
        public final TextView tvFontPreview;

        public Holder(View itemView) {
            super(itemView);
            this.progressBar = itemView.findViewById(R.id.progress_bar);
            this.tvFontPreview = itemView.findViewById(R.id.img_grid_item);
        }

        public final ProgressBar getProgressBar() {
            return this.progressBar;
        }

        public final TextView getTvFontPreview() {
            return this.tvFontPreview;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_fontstyle, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int pos) {
        // Captured final so the click handler reports this row's Font.
        final Font font = this.fontsList.get(pos);
        holder.getTvFontPreview().setText("Abc");
        holder.getTvFontPreview().setTypeface(font.getFontTypeFace());
        // The typeface is set synchronously above, so there is nothing to wait for and the bar is
        // hidden at once.
        holder.getProgressBar().setVisibility(View.GONE);
        // The whole row, not just the TextView, takes the tap; setting it on each bind replaces
        // the handler a recycled view carried.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnItemClickListener<Typeface> listener = TextCardFontStyleAdapter.this.onItemClickListener;
                if (listener != null) {
                    // getFontTypeFace is called again at tap time rather than reusing the value
                    // already set on the TextView.
                    listener.onItemClick(view, font.getFontTypeFace());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.fontsList.size();
    }

    public final void listener(OnItemClickListener<Typeface> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Appends to the existing list, so passing the same fonts twice shows each sample twice; an
     * empty list adds nothing.
     */
    public final void setFonts(List<Font> fonts) {
        for (Font font : fonts) {
            add(font);
        }
    }

    private final void add(Font font) {
        this.fontsList.add(font);
        // Runs once per Font, so a list of five fonts refreshes all rows five times.
        notifyDataSetChanged();
    }
}
