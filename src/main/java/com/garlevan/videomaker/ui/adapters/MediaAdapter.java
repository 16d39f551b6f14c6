/*
 * Shows a grid of media thumbnails with optional selection check boxes. Selection state is kept in
 * the MediaModel objects themselves. The list is filled by addItems or setItems, and
 * onBindViewHolder loads each bitmap through Glide at the size set by init. Taps and long presses
 * on a row and on its play button are passed, with the bound position, to the two listener
 * interfaces. setVisible enters selection mode and resetAdapter leaves it. selectedCount,
 * totalItemsCount and isAllSelected are shared by the adapter methods and the check box listener,
 * and totalItemsCount is refreshed only when getItemCount runs.
 */
package com.garlevan.videomaker.ui.adapters;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.garlevan.videomaker.R;
import com.garlevan.videomaker.ui.model.MediaModel;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list held here is the same object a caller passes to the list constructor or to
     * setItems.
     */
    public ArrayList<MediaModel> listItems;
    public OnItemClickListener clickListener;
    public OnItemLongClickListener longClickListener;
    /**
     * Cached by getItemCount. setAllSelected and the check box listener read it, so it reflects
     * the size as of the last getItemCount call.
     */
    public int totalItemsCount;
    /**
     * Applied to every row's check box on bind. It starts as View.GONE, which keeps the boxes
     * hidden outside selection mode.
     */
    public int visibility;
    /**
     * Changed by the check box listener, setAllSelected and resetAdapter. It is compared with
     * totalItemsCount to decide isAllSelected.
     */
    public int selectedCount;
    public boolean isAllSelected;
    public int width, height;
    /**
     * A square cell size shared by all rows and passed to Glide as the override size.
     */
    public FrameLayout.LayoutParams params;

    public MediaAdapter() {
        this.listItems = new ArrayList<>();
        this.visibility = View.GONE;
        init();
    }

    /**
     * The list passed in replaces the empty list built just before it, and the adapter keeps that
     * same list rather than a copy.
     */
    public MediaAdapter(ArrayList<MediaModel> items) {
        super();
        Intrinsics.checkParameterIsNotNull(items, "items");
        this.listItems = new ArrayList<>();
        this.visibility = View.GONE;
        this.listItems = items;
        init();
    }

    /**
     * Both constructors call this while width and height are still 0, so width becomes 720 and
     * height 1280. params then becomes a centered square of 720 / 3 - 5 = 235 pixels on each side.
     * height plays no part in the size.
     */
    private void init() {
        // Set The Default Value
        this.width = this.width < 1 ? 720 : this.width;
        this.height = this.height < 1 ? 1280 : this.height;

        // Set The Default Layout Params
        this.params = new FrameLayout.LayoutParams(width / 3 - 5, width / 3 - 5);
        this.params.gravity = Gravity.CENTER;
    }

    private void add(MediaModel item) {
        this.listItems.add(item);
        notifyDataSetChanged();
    }

    /**
     * Clears the list, then adds each item with a full notify per item. With an empty argument the
     * list is cleared, but add is never reached, so no notify call is made.
     */
    public final void addItems(ArrayList<MediaModel> items) {
        Intrinsics.checkParameterIsNotNull(items, "items");
        this.listItems.clear();
        for (MediaModel item : items) {
            Intrinsics.checkExpressionValueIsNotNull(item, "item");
            add(item);
        }
    }

    /**
     * Besides returning the size, this refreshes totalItemsCount, which the selection logic
     * compares against.
     */
    public int getItemCount() {
        this.totalItemsCount = this.listItems.size();
        return this.totalItemsCount;
    }

    /**
     * Toggles the selection. The first call checks every model and sets selectedCount to
     * totalItemsCount; the next call unchecks them all and sets it to 0.
     */
    public final void setAllSelected() {
        this.isAllSelected = !this.isAllSelected;
        for (MediaModel i : this.listItems) {
            i.setChecked(this.isAllSelected);
        }
        this.selectedCount = this.isAllSelected ? this.totalItemsCount : 0;
        notifyDataSetChanged();
    }

    /**
     * Collects the src of each checked model in list order, converted with String.valueOf.
     */
    public final ArrayList<String> getSelectedItemsPathOnly() {
        ArrayList<String> selectedPaths = new ArrayList<>();
        for (MediaModel mediaModel : this.listItems) {
            if (mediaModel.isChecked()) {
                selectedPaths.add(String.valueOf(mediaModel.getSrc()));
            }
        }
        return selectedPaths;
    }

    /**
     * Returns the same model objects held in listItems, so the result can be passed to
     * removeItems, which matches them by equals.
     */
    public final ArrayList<MediaModel> getSelectedModel() {
        ArrayList<MediaModel> selectedModel = new ArrayList<>();
        for (MediaModel mediaModel : this.listItems) {
            if (mediaModel.isChecked()) {
                selectedModel.add(mediaModel);
            }
        }

        return selectedModel;
    }

    /**
     * The holder casts below are valid because onCreateViewHolder only creates MediaViewHolder.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Intrinsics.checkParameterIsNotNull(holder, "viewHolder");
        Object e = this.listItems.get(position);
        Intrinsics.checkExpressionValueIsNotNull(e, "listItems[position]");
        MediaModel mediaModel = (MediaModel) e;
        // The bitmap is decoded at the params size, 235 by 235 by default, and center-cropped to
        // fill the square cell.
        RequestOptions options = new RequestOptions();
        options.override(this.params.width, this.params.height);
        options.centerCrop();
        ((MediaViewHolder) holder).getTbCheckBox().setVisibility(this.visibility);
        ((MediaViewHolder) holder).getTbCheckBox().setChecked(mediaModel.isChecked());
        View view = holder.itemView;
        Intrinsics.checkExpressionValueIsNotNull(view, "holder.itemView");
        RequestBuilder<Bitmap> request = Glide.with(view.getContext()).asBitmap();
        request.load(mediaModel.getBitmap());
        request.apply(options);
        // Both callbacks return false, so Glide still puts the loaded bitmap, or its failure
        // handling, on the target itself.
        request.listener(new RequestListener<Bitmap>() {
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }

            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        });
        request.into(((MediaViewHolder) holder).getTvThumbnail());

        // position is captured at bind time. After removeItem, the range notify rebinds the
        // following rows, so their captured positions match their new places.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            public final boolean onLongClick(View it) {
                OnItemLongClickListener onItemLongClickListener = MediaAdapter.this.longClickListener;

                if (onItemLongClickListener != null) {
                    Intrinsics.checkExpressionValueIsNotNull(it, "it");
                    onItemLongClickListener.onItemLongClick(it, position);
                }
                // Returning true consumes the long press, so the click listener does not also fire
                // for it.
                return true;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                OnItemClickListener onItemClickListener = MediaAdapter.this.clickListener;

                if (onItemClickListener != null) {
                    Intrinsics.checkExpressionValueIsNotNull(it, "it");
                    onItemClickListener.onItemClick(it, position);
                }
            }
        });
        ((MediaViewHolder) holder).getTvBtnPlay().setOnLongClickListener(new View.OnLongClickListener() {
            // The play button gets the same handlers as the row. The callback can tell the two
            // apart only by the View it receives.
            public final boolean onLongClick(View it) {
                OnItemLongClickListener onItemLongClickListener = MediaAdapter.this.longClickListener;

                if (onItemLongClickListener != null) {
                    Intrinsics.checkExpressionValueIsNotNull(it, "it");
                    onItemLongClickListener.onItemLongClick(it, position);
                }
                return true;
            }
        });
        ((MediaViewHolder) holder).getTvBtnPlay().setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                OnItemClickListener onItemClickListener = MediaAdapter.this.clickListener;

                if (onItemClickListener != null) {
                    Intrinsics.checkExpressionValueIsNotNull(it, "it");
                    onItemClickListener.onItemClick(it, position);
                }
            }
        });
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        return new MediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.media_items, parent, false));
    }

    /**
     * ArrayList.remove throws for a position outside the list. The range notify from position
     * onward makes later rows rebind with their shifted positions.
     */
    public final void removeItem(int position) {
        this.listItems.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, this.listItems.size());
    }

    /**
     * removeAll drops every element equal to any entry of listDeleted, then the whole grid is
     * refreshed.
     */
    public final void removeItems(ArrayList<MediaModel> listDeleted) {
        Intrinsics.checkParameterIsNotNull(listDeleted, "listDeleted");
        this.listItems.removeAll(listDeleted);
        notifyDataSetChanged();
    }

    /**
     * Unchecks every model, zeroes the count, hides the check boxes and clears the all-selected
     * flag, ending selection mode in one refresh.
     */
    public final void resetAdapter() {
        for (MediaModel i : this.listItems) {
            i.setChecked(false);
        }
        this.selectedCount = 0;
        this.visibility = View.GONE;
        this.isAllSelected = false;
        notifyDataSetChanged();
    }


    /**
     * Swaps the list reference without copying it and without any notify call, so the grid shows
     * the new items only at the next refresh.
     */
    public final void setItems(ArrayList<MediaModel> items) {
        Intrinsics.checkParameterIsNotNull(items, "items");
        this.listItems = items;
    }

    public final void setOnItemClickListener(OnItemClickListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.clickListener = listener;
    }

    public final void setOnItemLongClickListener(OnItemLongClickListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.longClickListener = listener;
    }

    /**
     * A position of -1 changes only the check box visibility. Any other position also marks that
     * item checked before the full refresh.
     */
    public final void setVisible(int position, int visibility) {
        this.visibility = visibility;
        if (position != -1) {
            this.listItems.get(position).setChecked(true);
        }
        notifyDataSetChanged();
    }

    public final class MediaViewHolder extends RecyclerView.ViewHolder {

        public TextView tvItem;
        public ImageView tvThumbnail;
        public ImageView tvBtnPlay;
        public AppCompatCheckBox tbCheckBox;

        public MediaViewHolder(final View view) {
            super(view);
            View findViewById = view.findViewById(R.id.textView);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "view!!.findViewById(R.id.textView)");
            this.tvItem = (TextView) findViewById;
            View findViewById2 = view.findViewById(R.id.ivThumbnail);
            Intrinsics.checkExpressionValueIsNotNull(findViewById2, "view!!.findViewById(R.id.ivThumbnail)");
            this.tvThumbnail = (ImageView) findViewById2;
            View findViewById3 = view.findViewById(R.id.iv_btn_play);
            Intrinsics.checkExpressionValueIsNotNull(findViewById3, "view!!.findViewById(R.id.iv_btn_play)");
            this.tvBtnPlay = (ImageView) findViewById3;
            View findViewById4 = view.findViewById(R.id.cb_select);
            Intrinsics.checkExpressionValueIsNotNull(findViewById4, "view!!.findViewById(R.id.cb_select)");
            this.tbCheckBox = (AppCompatCheckBox) findViewById4;

            // Reads getAdapterPosition at click time instead of a bound position, so it acts on
            // the item the row shows now.
            this.tbCheckBox.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    // Animates the whole item view, not only the check box
                    if (view != null) {
                        Animation myAnim = AnimationUtils.loadAnimation(view.getContext(), R.anim.scale_btn);
                        view.startAnimation(myAnim);
                    }

                    int pos = getAdapterPosition();
                    // -1 while the row is being relaid, as when it is removed; the rebind restores its box.
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // A check box toggles its own displayed state on click. This mirrors the new
                    // state into the model, so a rebind shows the same value.
                    boolean isChecked = !listItems.get(pos).isChecked();
                    listItems.get(pos).setChecked(isChecked);
                    // For example, if 2 of 5 items are checked, checking one more makes
                    // selectedCount 3, and unchecking one makes it 1.
                    selectedCount = isChecked ? ++selectedCount : --selectedCount;
                    // With totalItemsCount 5, reaching 5 selected sets isAllSelected, so the next
                    // setAllSelected call unchecks everything instead of checking it.
                    if (selectedCount == totalItemsCount) {
                        isAllSelected = true;
                    } else {
                        isAllSelected = false;
                    }
                }
            });
        }

        public final TextView getTvItem() {
            return this.tvItem;
        }

        public final ImageView getTvThumbnail() {
            return this.tvThumbnail;
        }

        public final ImageView getTvBtnPlay() {
            return this.tvBtnPlay;
        }

        public final AppCompatCheckBox getTbCheckBox() {
            return this.tbCheckBox;
        }


        public final void setTvItem(TextView tvItem) {
            Intrinsics.checkParameterIsNotNull(tvItem, "<set-?>");
            this.tvItem = tvItem;
        }

        public final void setTvThumbnail(ImageView tvThumbnail) {
            Intrinsics.checkParameterIsNotNull(tvThumbnail, "<set-?>");
            this.tvThumbnail = tvThumbnail;
        }

        public final void setTvBtnPlay(ImageView tvBtnPlay) {
            Intrinsics.checkParameterIsNotNull(tvBtnPlay, "<set-?>");
            this.tvBtnPlay = tvBtnPlay;
        }

        public final void setTbCheckBox(AppCompatCheckBox tbCheckBox) {
            Intrinsics.checkParameterIsNotNull(tbCheckBox, "<set-?>");
            this.tbCheckBox = tbCheckBox;
        }
    }

    /**
     * Receives the clicked View and the adapter position captured when that row was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
