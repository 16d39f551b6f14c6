package unnamed;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Only a completed load matters: it stops the icon's animation. By then the holder's value must be
 * an AdAdapter.AdViewHolder, or the cast throws.
 */
public final class AdImageListener
implements ImageLoadingListener {
    public final ValueHolder holder;

    public AdImageListener(ValueHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        ((AdAdapter.AdViewHolder) this.holder.value).getAvatarView().setAnimating(false);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
