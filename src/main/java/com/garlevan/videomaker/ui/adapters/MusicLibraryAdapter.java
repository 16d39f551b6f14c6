/*
 * Lists music tracks by title and, when a row is tapped, passes that track's file path to the
 * listener. setItems appends models to musicList through add. onBindViewHolder stores each row's
 * model in a holder that the click callbacks read. The path is reported from onAnimationEnd of the
 * AnimationListener handed to AnimationUtil for the tapped view, not at the moment of the tap.
 */
package com.garlevan.videomaker.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlevan.videomaker.R;
import com.garlevan.videomaker.listener.OnItemClickListener;
import com.garlevan.videomaker.ui.model.MusicLibraryModel;
import com.garlevan.videomaker.util.animation.AnimationListener;
import com.garlevan.videomaker.util.animation.AnimationUtil;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import unnamed.ValueHolder;

public final class MusicLibraryAdapter extends RecyclerView.Adapter<MusicLibraryAdapter.Holder> {
    /**
     * Entries are only ever appended. Neither setItems nor add clears earlier ones.
     */
    public ArrayList<MusicLibraryModel> musicList;

    /**
     * May be null. It is checked when the callback runs, and taps are dropped while it is null.
     */
    public OnItemClickListener<String> onItemClickListener;

    public MusicLibraryAdapter(OnItemClickListener<String> onItemClickListener) {
        this.musicList = new ArrayList<>();
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Each call triggers a full notifyDataSetChanged, so setItems with n models rebinds the list n
     * times.
     */
    private void add(MusicLibraryModel menu) {
        this.musicList.add(menu);
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return this.musicList.size();
    }


    public void onBindViewHolder(Holder holder, final int pos) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // The model is stored in the holder's value field so the nested anonymous callbacks can
        // read it after this method returns.
        final ValueHolder<MusicLibraryModel> musicHolder = new ValueHolder<MusicLibraryModel>();
        MusicLibraryModel music = this.musicList.get(pos);
        Intrinsics.checkExpressionValueIsNotNull(music, "musicList[pos]");
        musicHolder.value = music;

        holder.getTvTitle().setText(musicHolder.value.getTitle());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View v) {
                // The listener field is read inside onAnimationEnd, not at tap time, so whichever
                // listener is set when that callback runs receives the path.
                AnimationUtil.Companion.with(v).commit(new AnimationListener() {
                    public void onAnimationEnd() {
                        super.onAnimationEnd();
                        OnItemClickListener listener = MusicLibraryAdapter.this.onItemClickListener;

                                if (listener != null) {
                            Intrinsics.checkExpressionValueIsNotNull(v, "it");
                            // Reports the track's file path, not its position, so callers need not
                            // look it up in musicList.
                            listener.onItemClick(v, musicHolder.value.getFilePath());
                        }
                    }

                });
            }
        });
    }

    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_library_items, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(pare…ary_items, parent, false)");
        return new Holder(view);
    }

    /**
     * Despite the name, this appends each model without clearing, so a second call shows both
     * lists together.
     */
    public final void setItems(ArrayList<MusicLibraryModel> menus) {
        Intrinsics.checkParameterIsNotNull(menus, "menus");
        for (MusicLibraryModel menu : menus) {
            Intrinsics.checkExpressionValueIsNotNull(menu, "menu");
            add(menu);
        }
    }

    /**
     * Looks up the title view once per inflated row, and RecyclerView reuses the holder for later
     * binds.
     */
    public final class Holder extends RecyclerView.ViewHolder {
        public TextView tvTitle;

        public Holder(View mainView) {
            super(mainView);
            Intrinsics.checkParameterIsNotNull(mainView, "mainView");
            TextView title = mainView.findViewById(R.id.tv_title);
            Intrinsics.checkExpressionValueIsNotNull(title, "mainView.findViewById(R.id.tv_title)");
            this.tvTitle = title;
        }

        public final TextView getTvTitle() {
            return this.tvTitle;
        }

        public final void setTvTitle(TextView tvTitle) {
            Intrinsics.checkParameterIsNotNull(tvTitle, "<set-?>");
            this.tvTitle = tvTitle;
        }
    }
}
