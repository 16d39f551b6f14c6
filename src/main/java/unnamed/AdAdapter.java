/*
 * Backs a RecyclerView list of ad items. Each row shows the item's app name and an icon loaded
 * through Universal Image Loader, and a tap on the icon passes the adapter's ctx and the item's
 * package name to AdHelper.openApp. Items enter only through setItems, which sends each one to
 * add. add keeps an item only if it is flagged visible and its package name differs from ctx's own
 * package, and each item it keeps triggers notifyDataSetChanged. ctx must be non-null before any
 * item is added. The icon animates from holder creation until AdImageListener sees a completed
 * load.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import xyz.schwaab.avvylib.AvatarView;

public class AdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read by add, where null throws, and by the icon click handler, which uses this context
     * rather than the row view's context.
     */
    public Context ctx;
    /**
     * Default row layout, replaced only by the two-argument constructor. Any layout used here must
     * contain the three ids AdViewHolder looks up.
     */
    public int resId = R.layout.horizontal_row_ad_items;
    /**
     * Backing list for getItemCount and onBindViewHolder. getItems hands out this same list, so
     * changes made through it skip add's filtering and the notify call.
     */
    public ArrayList<AdItem> pojoList = new ArrayList<>();

    
    /**
     * Single-item form: the item still passes through add, so it may be dropped without any error.
     */
    public final void setItems(AdItem items) {
        Intrinsics.checkParameterIsNotNull(items, "items");
        add(items);
    }

    
    /**
     * Items are added in order, with one notifyDataSetChanged per accepted item. A null element
     * throws, and the elements before it stay added.
     */
    public final void setItems(ArrayList<AdItem> items) {
        Intrinsics.checkParameterIsNotNull(items, "items");
        for (AdItem item : items) {
            Intrinsics.checkNotNull(item, "item");
            add(item);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public final ArrayList<AdItem> getItems() {
        return this.pojoList;
    }

    @Override
    public int getItemCount() {
        return this.pojoList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // item and holder are wrapped so that the anonymous click listener and AdImageListener can
        // reach them through the wrapper after bind returns.
        final ValueHolder<AdItem> item = new ValueHolder<>();


        Object object = this.pojoList.get(position);
        Intrinsics.checkNotNull(object, "pojoList[position]");
        item.value = (AdItem) object;
        ValueHolder<AdViewHolder> holder = new ValueHolder<>();
        
        // The cast holds because onCreateViewHolder only ever creates AdViewHolder.
        holder.value = (AdViewHolder) viewHolder;
        holder.value.getTitleView().setText(item.value.getAppName());
        new ImageSize(80, 50);
        ImageLoader imageLoader = ImageLoader.getInstance();
        
        View itemView = holder.value.itemView;
        Intrinsics.checkNotNull(itemView, "holder.itemView");
        // ImageLoader is a process-wide singleton, and it is given a default configuration from
        // the row's context before displayImage runs.
        imageLoader.init(ImageLoaderConfiguration.createDefault(itemView.getContext()));
        DisplayImageOptions.Builder displayOptionsBuilder = new DisplayImageOptions.Builder();
        displayOptionsBuilder.cacheInMemory(true);
        displayOptionsBuilder.cacheOnDisk(true);
        displayOptionsBuilder.considerExifParams(true);
        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, so a 100x100 icon takes
        // 20,000 bytes rather than 40,000, at the cost of alpha.
        displayOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        DisplayImageOptions options = displayOptionsBuilder.build();
        // The listener receives the holder wrapper, and a completed load turns off the animation
        // started in the AdViewHolder constructor.
        imageLoader.displayImage(item.value.getImageUrl(), holder.value.getAvatarView(), options, new AdImageListener(holder));
        // Only the icon is clickable, not the whole row. The listener reads item.value, which is
        // fixed for this bind.
        holder.value.getAvatarView().setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View it) {
                AdHelper.INSTANCE.openApp(AdAdapter.this.ctx, item.value.getPackageName());
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "viewGroup");
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(this.resId, viewGroup, false);
        Intrinsics.checkNotNull(view, "LayoutInflater.from(view…(resId, viewGroup, false)");
        return new AdViewHolder(view);
    }

    
    public AdAdapter(Context ctx, int resId) {
        this.ctx = ctx;
        this.resId = resId;
    }

    
    public AdAdapter(Context ctx) {
        this.ctx = ctx;
    }

    
    /**
     * Filter for incoming items. For example, with ctx's package "p", a visible item for "q" is
     * kept, a visible item for "p" is dropped, and an item with visibility false is dropped. A
     * null visibility or a null ctx throws.
     */
    private final void add(AdItem item) {
        Boolean bool = item.isVisible();
        if (bool == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        if (bool.booleanValue()) {
            String string = item.getPackageName();
            Context context = this.ctx;
            if (context == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // Never advertise the running app itself
            if (!Intrinsics.areEqual(string, context.getPackageName())) {
                // notifyDataSetChanged rebinds every row, so a batch of n accepted items triggers
                // n full refreshes.
                this.pojoList.add(item);
                this.notifyDataSetChanged();
            }
        }
    }

    
    /**
     * Holds the icon, name and badge views of one row and styles the icon once, when the holder is
     * created.
     */
    public static final class AdViewHolder
    extends RecyclerView.ViewHolder {
        /**
         * Returns the badge view, which onBindViewHolder does not set.
         */
        public final TextView getCategoryView() {
            return this.badge;
        }

        public final AvatarView getAvatarView() {
            return this.appIcon;
        }

        public final TextView getTitleView() {
            return this.appName;
        }

        public AvatarView appIcon;
        public TextView appName;
        public TextView badge;


        
        public AdViewHolder(View itemView) {
            super(itemView);
            // Each lookup is null-checked, so a layout missing any of the three ids throws here
            // rather than at bind time.
            Object object = itemView.findViewById(R.id.avAppIcon);
            Intrinsics.checkNotNull(object, "itemView.findViewById<Av…vertising.R.id.avAppIcon)");
            this.appIcon = (AvatarView) object;
            object = itemView.findViewById(R.id.tvAppName);
            Intrinsics.checkNotNull(object, "itemView.findViewById<Te…vertising.R.id.tvAppName)");
            this.appName = (TextView) object;
            object = itemView.findViewById(R.id.tv_ad_badge);
            Intrinsics.checkNotNull(object, "itemView.findViewById<Te…rtising.R.id.tv_ad_badge)");
            this.badge = (TextView) object;
            // The cast requires the layout root to be a ViewGroup. The font is loaded from the
            // named asset at size 9.
            AdHelper.INSTANCE.setFont(itemView.getContext(), (ViewGroup) itemView, "ar_font.ttf", 9.0f);
            // The animation keeps running until AdImageListener reports a completed load; a failed
            // or cancelled load leaves it running.
            this.appIcon.setAnimating(true);
            AvatarView icon = this.appIcon;

            icon.setBorderThickness(5);
            Context context = itemView.getContext();
            Intrinsics.checkNotNull(context, "itemView.context");
            // Border colours are read from resources through the row's context, with a start and
            // an end colour for the highlight.
            icon.setHighlightBorderColor(context.getResources().getColor(R.color.pink400));
            context = itemView.getContext();
            Intrinsics.checkNotNull(context, "itemView.context");
            icon.setHighlightBorderColorEnd(context.getResources().getColor(R.color.pinkA700));
            icon.setDistanceToBorder(6);
            // Together with the next line, this draws five arches that share 90 degrees of the
            // border.
            icon.setNumberOfArches(5);
            icon.setTotalArchesDegreeArea(90.0f);
        }
    }

}
