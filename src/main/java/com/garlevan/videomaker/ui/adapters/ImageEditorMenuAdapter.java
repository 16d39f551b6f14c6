/*
 * Shows the image editor's menu entries in a RecyclerView, each row holding a name and an icon
 * loaded with Glide, and reports a tap by the entry's id. setMenus appends entries to menusList
 * through add. onCreateViewHolder inflates a row, and Holder looks up its two views once.
 * onBindViewHolder fills those views and attaches a click listener that reads onItemClickListener
 * at tap time.
 */
package com.garlevan.videomaker.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garlevan.videomaker.R;
import com.garlevan.videomaker.listener.OnItemClickListener;
import com.garlevan.videomaker.ui.model.ImageEditorMenuModel;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import unnamed.ValueHolder;

public final class ImageEditorMenuAdapter extends RecyclerView.Adapter<ImageEditorMenuAdapter.Holder> {
    /**
     * Entries are only ever appended, so calling setMenus twice shows both batches one after the
     * other.
     */
    public ArrayList<ImageEditorMenuModel> menusList = new ArrayList<>();

    /**
     * May be null. Each click checks it first, so while it is null, taps are ignored.
     */
    public OnItemClickListener<Integer> onItemClickListener;

    public ImageEditorMenuAdapter(OnItemClickListener<Integer> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Every call triggers a full notifyDataSetChanged, so setMenus with n entries rebinds the list
     * n times.
     */
    private void add(ImageEditorMenuModel menu) {
        this.menusList.add(menu);
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return this.menusList.size();
    }

    public void onBindViewHolder(Holder holder, final int pos) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // The model is stored in the holder's value field so the anonymous click listener can
        // still read it after this method returns.
        final ValueHolder<ImageEditorMenuModel> menuHolder = new ValueHolder<>();
        Object e = this.menusList.get(pos);
        Intrinsics.checkExpressionValueIsNotNull(e, "menusList[pos]");
        menuHolder.value = (ImageEditorMenuModel) e;
        holder.getTvName().setText(menuHolder.value.getName());
        View view = holder.itemView;
        Intrinsics.checkExpressionValueIsNotNull(view, "holder.itemView");
        Glide.with(view.getContext()).load(menuHolder.value.getIcon()).into(holder.getIvIcon());
        // The listener reports the bound menu's id rather than pos, so callers identify the entry
        // without indexing back into menusList.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                OnItemClickListener<Integer> listener = ImageEditorMenuAdapter.this.onItemClickListener;
                if (listener != null) {
                    Intrinsics.checkExpressionValueIsNotNull(it, "it");
                    listener.onItemClick(it, menuHolder.value.getId());
                }
            }
        });
    }

    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.img_editor_menu_items, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(pare…enu_items, parent, false)");
        return new Holder(view);
    }

    /**
     * Throws if menus is null. The entries are added after the existing ones and do not replace
     * them.
     */
    public final void setMenus(ArrayList<ImageEditorMenuModel> menus) {
        Intrinsics.checkParameterIsNotNull(menus, "menus");
        for (ImageEditorMenuModel menu : menus) {
            Intrinsics.checkExpressionValueIsNotNull(menu, "menu");
            add(menu);
        }
    }

    /**
     * The view lookups happen once per inflated row, and RecyclerView reuses the holder for later
     * binds.
     */
    public final class Holder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public final ImageView ivIcon;

        public Holder(View mainView) {
            super(mainView);
            Intrinsics.checkParameterIsNotNull(mainView, "mainView");
            View findViewById = mainView.findViewById(R.id.tv_name);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "mainView.findViewById(R.id.tv_name)");
            this.tvName = (TextView) findViewById;
            findViewById = mainView.findViewById(R.id.iv_icon);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "mainView.findViewById(R.id.iv_icon)");
            this.ivIcon = (ImageView) findViewById;
        }

        public final TextView getTvName() {
            return this.tvName;
        }

        public final void setTvName(TextView tvName) {
            Intrinsics.checkParameterIsNotNull(tvName, "<set-?>");
            this.tvName = tvName;
        }

        public final ImageView getIvIcon() {
            return this.ivIcon;
        }
    }
}
