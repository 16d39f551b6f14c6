/*
 * Shows a list of colour filter previews, one per matrix returned by the effects helper, each
 * drawing the same bundled flower image tinted by a ColorMatrixColorFilter. Unlike the other
 * lists, this adapter keeps the selected position itself, starting at 0, and ticks the row whose
 * position matches it. A tap reports the position and its matrix to the listener, stores the new
 * position and rebinds every row.
 */
package com.garlevan.videomaker.ui.adapters;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garlevan.videomaker.R;
import com.garlevan.videomaker.listener.FilterAdapterListener;
import com.garlevan.videomaker.util.Effects;

public final class FiltersAdapter extends RecyclerView.Adapter<FiltersAdapter.Holder> {
    /**
     * Each entry is one colour matrix, which ColorMatrixColorFilter reads as 20 floats in a 4x5
     * layout; the number of entries is the row count.
     */
    public float[][] filterEffects = Effects.INSTANCE.getApplyingEffects();
    public FilterAdapterListener filterAdapterListener;
    /**
     * Defaults to 0, so the first filter shows ticked before any tap.
     */
    public int selectedPosition;

    public FiltersAdapter(FilterAdapterListener listener) {
        this.filterAdapterListener = listener;
    }

    @Override
    public int getItemCount() {
        return filterEffects.length;
    }

    @Override
    public void onBindViewHolder(Holder holder, int pos) {
        float[] effects = filterEffects[pos];
        ImageView imageView = holder.getIvFilter();


        View itemView = holder.itemView;
        Context context = itemView.getContext();
        // The preview image is loaded again on every bind; only the colour filter differs between
        // rows.
        Glide.with(context).load(R.drawable.flower).into(imageView);


        // The preview at position 1 uses the sepia matrix instead of its own effect
        imageView.setColorFilter(pos != 1 ? new ColorMatrixColorFilter(effects) : new ColorMatrixColorFilter(Effects.INSTANCE.getColorMatrixSepia()));
        holder.getCheckBoxSelect().setChecked(this.selectedPosition == pos);


        holder.getClickableView().setOnClickListener(v -> {
            FilterAdapterListener listener = filterAdapterListener;
            if (listener != null) {
                // The listener gets this position's own matrix, even at position 1, where the
                // preview is drawn with sepia.
                listener.setFilter(v, pos, effects);
            }

            selectedPosition = pos;
            holder.getCheckBoxSelect().setChecked(selectedPosition == pos);
            // The row that was ticked before is elsewhere, so all rows are rebound to clear its
            // checkbox against the new selectedPosition.
            notifyDataSetChanged();
        });
    }


    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.filters_item, viewGroup, false);
        return new Holder(view);
    }


    public final class Holder extends RecyclerView.ViewHolder {

        public CheckBox checkBoxSelect;
        public final View clickableView;
        public final ImageView ivFilter;

        public Holder(View mainView) {
            super(mainView);
            this.checkBoxSelect = mainView.findViewById(R.id.cb_select);
            this.clickableView = mainView.findViewById(R.id.clicker_view);
            this.ivFilter = mainView.findViewById(R.id.iv_filter);
        }

        public final View getClickableView() {
            return clickableView;
        }

        public final ImageView getIvFilter() {
            return ivFilter;
        }

        public final CheckBox getCheckBoxSelect() {
            return checkBoxSelect;
        }

        public final void setCheckBoxSelect(CheckBox checkBoxSelect) {
            this.checkBoxSelect = checkBoxSelect;
        }
    }
}
