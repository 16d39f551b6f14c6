/*
 * Lists the photo albums held by the application singleton as rows, one per folder id. The
 * constructor copies the album map's keys, sorts them ignoring case and makes the first one the
 * selected folder. Each bound row shows the name and thumbnail of its folder's first image through
 * Glide, and ticks its checkbox when its id equals the singleton's selected folder id. A row tap
 * writes the new selection back to the singleton, tells the optional listener, and rebinds every
 * row so that one checkbox stays ticked.
 */
package com.garlevan.videomaker.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.garlevan.videomaker.MyApplication;
import com.garlevan.videomaker.R;
import com.garlevan.videomaker.getsetdata.ImageData;
import com.garlevan.videomaker.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Objects;
import java.util.Set;

public final class AlbumByIdAdapter extends RecyclerView.Adapter<AlbumByIdAdapter.Holder> {
    public final MyApplication myApplication = MyApplication.Companion.getInstance();
    public RequestManager requestManager;
    public OnItemClickListener<ImageData> onItemsClickListener;
    /**
     * Folder ids in display order; the index is the adapter position, and the list is not changed
     * after construction.
     */
    public final ArrayList<String> arrayFolderId;
    public final LayoutInflater inflater;

    public AlbumByIdAdapter(Context activity) {
        HashMap<String, ArrayList<ImageData>> allAlbum = myApplication.getAllAlbum();
        Set<String> strings = allAlbum.keySet();
        // Copying the key set into a list gives the indexable order that sorting and getItem need.
        this.arrayFolderId = new ArrayList<>(strings);

        requestManager = Glide.with(activity);
        // Sorting must come before index 0 is read, so the default selection is the alphabetically
        // first folder: keys "b" and "A" sort to ["A", "b"], and "A" is selected.
        Collections.sort(arrayFolderId, new CollectionSortFolder());
        if (!arrayFolderId.isEmpty()) {
            Objects.requireNonNull(myApplication).setSelectedFolderId(arrayFolderId.get(0));
        } else {
            // With no folders, no selection is set and the list shows zero rows.
            Toast.makeText(activity, "No Image Found in your phone gallery", Toast.LENGTH_LONG).show();
        }
        this.inflater = LayoutInflater.from(activity);
    }

    private String getItem(int pos) {
        return arrayFolderId.get(pos);
    }

    @Override
    public int getItemCount() {
        return arrayFolderId.size();
    }

    @Override
    public void onBindViewHolder(Holder holder, int pos) {
        String currentFolderId = getItem(pos);

        ArrayList<ImageData> data = Objects.requireNonNull(myApplication).getImageByAlbum(currentFolderId);
        // Only the folder's first image supplies the title and thumbnail, so data.get(0) needs
        // every listed folder to hold at least one image.
        ImageData imageData = data.get(0);

        holder.getTextView().setSelected(true);
        holder.getTextView().setText(imageData.getFolderName());
        requestManager.load(imageData.getImagePath()).into(holder.getImageView());

        // The tick comes from the shared selected id rather than from holder state, so a recycled
        // holder always shows the right state for its new folder.
        holder.getCheckBoxSelect().setChecked(Objects.equals(currentFolderId, myApplication.getSelectedFolderId()));
        holder.getClickableView().setOnClickListener(v -> {
            Objects.requireNonNull(myApplication).setSelectedFolderId(currentFolderId);
            if (onItemsClickListener != null) {
                Objects.requireNonNull(onItemsClickListener).onItemClick(v, imageData);
            }
            // A full refresh is needed because the row ticked before lies elsewhere in the list
            // and must be rebound to clear its checkbox.
            notifyDataSetChanged();
        });
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int i) {
        View v = inflater.inflate(R.layout.items, parent, false);
        return new Holder(v);
    }

    public final void setOnItemsClickListener(OnItemClickListener<ImageData> onItemsClickListener) {
        this.onItemsClickListener = onItemsClickListener;
    }

    // Sorts folder ids alphabetically, ignoring case
    public final class CollectionSortFolder implements Comparator<String> {
        @Override
        public int compare(String first, String second) {
            return first.compareToIgnoreCase(second);
        }
    }

    /**
     * Looks up the checkbox, tap target, thumbnail and folder name views once from the row layout,
     * so binding only sets their content.
     */
    public final class Holder extends RecyclerView.ViewHolder {
        public View parent;

        public final View clickableView;
        public TextView textView;
        public CheckBox checkBoxSelect;
        public ImageView imageView;

        public Holder(View parent) {
            super(parent);

            this.parent = parent;
            this.checkBoxSelect = this.parent.findViewById(R.id.cb_select);
            this.clickableView = this.parent.findViewById(R.id.clicker_view);

            this.imageView = this.parent.findViewById(R.id.iv_thumb);
            this.textView = this.parent.findViewById(R.id.tv_folder_name);
        }

        public final void setParent(View parent) {
            this.parent = parent;
        }

        public final View getParent() {
            return parent;
        }

        public final CheckBox getCheckBoxSelect() {
            return checkBoxSelect;
        }

        public final View getClickableView() {
            return clickableView;
        }

        public final TextView getTextView() {
            return textView;
        }

        public final void setTextView(TextView textView) {
            this.textView = textView;
        }

        public final ImageView getImageView() {
            return imageView;
        }

        public final void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        public final void setCheckBoxSelect(CheckBox checkBoxSelect) {
            this.checkBoxSelect = checkBoxSelect;
        }
    }


}
