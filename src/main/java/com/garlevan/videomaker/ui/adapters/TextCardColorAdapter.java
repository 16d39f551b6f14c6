/*
 * Lists color swatches in a RecyclerView and reports the tapped color as an Integer. setColors
 * appends ints to colorsList, and each bound row tints its ImageView with that color. Taps go to
 * the listener set through listener(), which starts out null, so taps are ignored until it is set.
 */
package com.garlevan.videomaker.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlevan.videomaker.R;
import com.garlevan.videomaker.listener.OnItemClickListener;

import java.util.ArrayList;

public final class TextCardColorAdapter extends RecyclerView.Adapter<TextCardColorAdapter.Holder> {
    public ArrayList<Integer> colorsList = new ArrayList<>();
    public OnItemClickListener<Integer> onItemClickListener;

    public final class Holder extends RecyclerView.ViewHolder {
        public final ImageView ivColorPreview;

        public Holder(View mainView) {
            super(mainView);
            this.ivColorPreview = mainView.findViewById(R.id.imgbutton);
        }

        public final ImageView getIvColorPreview() {
            return this.ivColorPreview;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_color, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int pos) {
        // Unboxed once here so the click handler captures this row's value.
        final int color = this.colorsList.get(pos);
        // setColorFilter(int) tints with PorterDuff SRC_ATOP, so a color of 0xFFFF0000 paints
        // every opaque pixel of the swatch red.
        holder.getIvColorPreview().setColorFilter(color);
        // Replaces any handler a recycled view carried from its previous row.
        holder.getIvColorPreview().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnItemClickListener<Integer> listener = TextCardColorAdapter.this.onItemClickListener;
                if (listener != null) {
                    listener.onItemClick(view, color);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.colorsList.size();
    }

    public final void listener(OnItemClickListener<Integer> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Appends rather than replaces; each int is boxed into the list, and notifyDataSetChanged runs
     * once per element.
     */
    public final void setColors(int[] colors) {
        for (int color : colors) {
            add(color);
        }
    }

    private final void add(int color) {
        this.colorsList.add(color);
        notifyDataSetChanged();
    }
}
