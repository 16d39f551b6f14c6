/*
 * Shows a fixed list of per-image durations in seconds, from 1 to 4 in half-second steps, and
 * ticks the one equal to the application singleton's current seconds value. The adapter keeps no
 * selection of its own. A tap passes the row's value to the listener and rebinds all rows, so the
 * tick moves only if handling that value changes what the singleton reports.
 */
package com.garlevan.videomaker.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.garlevan.videomaker.MyApplication;
import com.garlevan.videomaker.R;
import com.garlevan.videomaker.listener.DurationAdapterListener;

import java.util.Objects;

public final class DurationAdapter extends RecyclerView.Adapter<DurationAdapter.Holder> {
    /**
     * Seven choices; index i is adapter position i, so position 3 is 2.5.
     */
    public final Float[] floatDuration = {1F, 1.5F, 2F, 2.5F, 3F, 3.5F, 4F};
    public DurationAdapterListener durationAdapterListener;

    public DurationAdapter(DurationAdapterListener listener) {
        this.durationAdapterListener = listener;
    }

    @Override
    public int getItemCount() {
        return floatDuration != null ? floatDuration.length : null;
    }

    @Override
    public void onBindViewHolder(Holder holder, int i) {
        float dur = floatDuration[i];

        // Formatted to one decimal, so 2F shows as "2.0" followed by the label.
        holder.getCheckedTextView().setText(String.format("%.1f ثانيا", dur));
        // The match is an exact ==. Every option is exactly representable as a float, so it
        // succeeds when the stored seconds equal one of them exactly.
        boolean selected = dur == Objects.requireNonNull(MyApplication.Companion.getInstance()).getSecond();
        holder.getCheckBoxSelect().setChecked(selected);

        holder.getClickableView().setOnClickListener(v -> {
            if (durationAdapterListener != null) {
                durationAdapterListener.setDuration(dur);
            }

            // Rebinding every row recomputes each tick against the singleton, which is the one
            // source of the current duration.
            notifyDataSetChanged();
        });
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_duration, viewGroup, false);
        return new Holder(view);
    }


    public final class Holder extends RecyclerView.ViewHolder {
        public TextView checkedTextView;
        public AppCompatCheckBox checkBoxSelect;
        public final View clickableView;

        public Holder(View view) {
            super(view);

            // The text view uses the framework id text1, not an app id like the other two views.
            this.checkedTextView = view.findViewById(android.R.id.text1);
            this.checkBoxSelect = view.findViewById(R.id.cb_select);
            this.clickableView = view.findViewById(R.id.clicker_view);
        }

        public final TextView getCheckedTextView() {
            return checkedTextView;
        }

        public final View getClickableView() {
            return clickableView;
        }

        public final void setCheckedTextView(TextView checkedTextView) {
            this.checkedTextView = checkedTextView;
        }

        public final AppCompatCheckBox getCheckBoxSelect() {
            return checkBoxSelect;
        }

        public final void setCheckBoxSelect(AppCompatCheckBox checkBoxSelect) {
            this.checkBoxSelect = checkBoxSelect;
        }
    }
}
